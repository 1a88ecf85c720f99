package com.tangosol.internal.federation.participant;

import java.util.Objects;

/**
 * A request to change the state of a destination participant: the value of the
 * participant state map, consumed by the participant's DestinationController.
 */
public class StateChangeCommand
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Create a StateChangeCommand.
     *
     * @param action  the action to perform
     */
    public StateChangeCommand(StateChangeCommand.Action action)
        {
        f_action = action;
        }

    // ----- accessors ------------------------------------------------------

    /**
     * Set the reason for the change.
     *
     * @param sReason  the reason
     *
     * @return this command
     */
    public StateChangeCommand setReason(String sReason)
        {
        m_sReason = sReason;
        return this;
        }

    /**
     * @return the action to perform
     */
    public StateChangeCommand.Action getAction()
        {
        return f_action;
        }

    /**
     * @return the reason for the change, or null
     */
    public String getReason()
        {
        return m_sReason;
        }

    // ----- Object methods -------------------------------------------------

    @Override
    public boolean equals(Object o)
        {
        return o instanceof StateChangeCommand
               && f_action == ((StateChangeCommand) o).f_action
               && Objects.equals(m_sReason, ((StateChangeCommand) o).m_sReason);
        }

    @Override
    public int hashCode()
        {
        return Objects.hash(f_action, m_sReason);
        }

    @Override
    public String toString()
        {
        return "StateChangeCommand{Action=" + f_action + ", Reason=" + m_sReason + '}';
        }

    // ----- inner enum: Action ---------------------------------------------

    /**
     * The state change to perform.
     */
    public static enum Action
        {
        START, STOP, PAUSE, FAIL;
        }

    // ----- data members ---------------------------------------------------

    private final Action f_action;

    private String m_sReason;
    }
