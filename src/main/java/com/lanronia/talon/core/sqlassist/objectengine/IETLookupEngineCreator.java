package com.lanronia.talon.core.sqlassist.objectengine;

/**
 * Interface for creator of lookup engine.
 *
 */
public interface IETLookupEngineCreator {
    /**
     * Returns the engine that answers the database object lookups.
     */
    public IETLookupEngine getEngine();

}
