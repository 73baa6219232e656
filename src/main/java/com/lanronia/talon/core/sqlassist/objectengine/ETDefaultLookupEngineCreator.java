/*
 * Gives one ETLookupEngineImpl per creator instance. It is built on the first getEngine call and
 * returned by every later call.
 */
package com.lanronia.talon.core.sqlassist.objectengine;

public class ETDefaultLookupEngineCreator implements IETLookupEngineCreator
{
        private ETLookupEngineImpl lookupEngine;
        
        /**
         * Returns the ETLookupEngineImpl, creating it on first use.
         */
        @Override
        public IETLookupEngine getEngine()
        {
                if(lookupEngine == null)
                        lookupEngine = new ETLookupEngineImpl();
                return lookupEngine;
        }
}
