// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.cache;

/**
 * The key and value types a typed cache is asserted to hold.
 */
public interface TypeAssertion<K, V>
    {
    /**
     * @param sCacheName  the cache name
     * @param clzKey      the configured key class
     * @param clzValue    the configured value class
     *
     * @return true if the configured types satisfy this assertion
     */
    boolean assertTypeSafety(String sCacheName, Class<?> clzKey, Class<?> clzValue);

    /**
     * @return an assertion that accepts any types
     */
    @SuppressWarnings("unchecked")
    static <K, V> TypeAssertion<K, V> withoutTypeChecking()
        {
        return WITHOUT_TYPE_CHECKING;
        }

    /**
     * The assertion that accepts any types.
     */
    TypeAssertion WITHOUT_TYPE_CHECKING = (sCacheName, clzKey, clzValue) -> true;
    }
