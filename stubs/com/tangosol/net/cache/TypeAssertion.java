// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.cache;

/**
 * The key and value types a typed cache is asserted to hold; the stand-in checks none.
 */
public interface TypeAssertion<K, V>
    {
    /**
     * @return an assertion that accepts any types
     */
    static <K, V> TypeAssertion<K, V> withoutTypeChecking()
        {
        return new TypeAssertion<>()
            {
            };
        }
    }
