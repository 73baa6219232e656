package com.lanronia.talon.core.sqlassist.objectengine;

public final class ETLookupEngineFactory
{
        private static final IETLookupEngineCreator DEFAULT_FACTORY = new ETDefaultLookupEngineCreator();
        
        /**
         * Starts as the default creator. configure(null) leaves it null, and getEngine then
         * returns null until reset is called.
         */
        private static IETLookupEngineCreator abstractFactory = DEFAULT_FACTORY;
        
        // static access only
        private ETLookupEngineFactory() 
        {
        }

        /**
         * Returns an IETLookupEngine obtained from the current Abstract Factory 
         * @return an IETLookupEngine
         */
        public static IETLookupEngine getEngine()
        {
                // Null only after configure(null), so callers must cope with a null engine.
                if (null != abstractFactory)
                {
                        return abstractFactory.getEngine();
                }
                
                return null;
        }
        
        /**
         * Returns an IETLookupEngine obtained from the provided Lookup Engine Creator
         * @return an IETLookupEngine
         */
        public static IETLookupEngine getEngine(IETLookupEngineCreator creator)
        {
                if (null != creator)
                {
                        return creator.getEngine();
                }
                
                return null;
        }
        
        /**
         * Sets the active Abstract Factory -- future calls to 
         * getEngine will return engines as returned by this abstractFactory. 
         * @param abstractFactory a factory for engines
         */
        public static void configure(IETLookupEngineCreator abstractFactory)
        {
                // The field is static, so this changes what every later getEngine() call in the
                // application returns.
                ETLookupEngineFactory.abstractFactory = abstractFactory;
        }
        
        /**
         * Resets the engine factory to the default configuration.
         */
        public static void reset()
        {
                // Restores the shared default creator, so its cached engine is reused rather than
                // rebuilt.
                abstractFactory = DEFAULT_FACTORY;
        }
}
