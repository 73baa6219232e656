/*
 * Supplies three interchangeable, case-insensitive ways to compare a name with a value, each a
 * singleton created on the first getInstance call. StartsWithMatcher tests a prefix and
 * EqualsMatcher tests the whole string. SpecifiedInfoMatcher treats a null on either side as no
 * constraint and otherwise tests equality.
 */
package com.lanronia.talon.core.sqlassist.objectengine;

public abstract class ETStringMatcher {

    /**
     * Arguments arrive as (pattern, value), though SpecifiedInfoMatcher names them (actual,
     * specified); each subclass handles null in its own way.
     */
    public abstract boolean matches(String pattern,String value);

    /**
     * Treats pattern as a prefix of value, so matches("ab", "ABC") is true. A null pattern
     * matches every value.
     */
    public static final class StartsWithMatcher extends ETStringMatcher{
        private static StartsWithMatcher instance;
        private StartsWithMatcher(){
        }
        public static StartsWithMatcher getInstance(){
            if (instance==null) {
                instance=new StartsWithMatcher();
            }
            return instance;
        }
        /**
         * Both sides are upper-cased before the prefix test, so ("emp", "EMPLOYEE") is true and
         * ("emps", "EMP") is false; a null prefix always passes and a null subject with a non-null
         * prefix fails.
         */
        private static boolean startsWithIgnoreCase(String what,String where){
            if (null==what&&null==where) {
                return true;
            }
            if (null==what&&null!=where) {
                return true;
            }
            if (null!=what&&null==where) {
                return false;
            }
            return where.toUpperCase().startsWith(what.toUpperCase());
        }
        public boolean matches(String pattern,String value){
            // A null pattern is answered here, so only non-null patterns reach
            // startsWithIgnoreCase.
            if (pattern!=null) {
                if (startsWithIgnoreCase(pattern,value)) {
                    return true;
                }
                else
                    return false;
            }
            else
                return true;
        }
    }
    /**
     * Checks strings by equality.
     */
    public static final class EqualsMatcher extends ETStringMatcher{
        private static EqualsMatcher instance;
        private EqualsMatcher(){
        }
        public static EqualsMatcher getInstance(){
            if (instance==null) {
                instance=new EqualsMatcher();
            }
            return instance;
        }
        /**
         * value must not be null. A null pattern only yields false.
         */
        public boolean matches(String pattern,String value){
            if (value.equalsIgnoreCase(pattern)) {
                return true;
            }
            else
                return false;
        }

    }

    public static final class SpecifiedInfoMatcher extends ETStringMatcher {
        private static SpecifiedInfoMatcher instance;
        private SpecifiedInfoMatcher(){
        }

        public static SpecifiedInfoMatcher getInstance(){
            if (instance==null) {
                instance=new SpecifiedInfoMatcher();
            }
            return instance;
        }

        public boolean matches(String actual, String specified){
            // Worked cases: (null, "X") and ("X", null) are true, ("scott", "SCOTT") is true, and
            // ("A", "B") is false.
            return actual==null||specified==null||actual.equalsIgnoreCase(specified);
        }

    }

}
