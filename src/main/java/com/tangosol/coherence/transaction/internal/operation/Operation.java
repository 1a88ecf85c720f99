package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.pof.PortableObject;

/**
 * A unit of transactional work that a {@link com.tangosol.coherence.transaction.internal.Message}
 * carries to the member that runs it; it writes and reads its own state in both serial forms.
 */
public abstract class Operation
        implements ExternalizableLite, PortableObject
    {
    }
