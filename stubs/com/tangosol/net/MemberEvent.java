// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

/**
 * A member joined or left a service.
 */
public class MemberEvent
    {
    /**
     * Construct a MemberEvent.
     *
     * @param service  the service
     * @param nId      the event id, e.g. {@link #MEMBER_LEFT}
     * @param member   the member
     */
    public MemberEvent(Service service, int nId, Member member)
        {
        f_service = service;
        f_nId     = nId;
        f_member  = member;
        }

    /**
     * @return the service
     */
    public Service getService()
        {
        return f_service;
        }

    /**
     * @return true if the member is the local one
     */
    public boolean isLocal()
        {
        return f_member.equals(f_service.getCluster().getLocalMember());
        }

    /**
     * @return the member
     */
    public Member getMember()
        {
        return f_member;
        }

    @Override
    public String toString()
        {
        return "MemberEvent{id=" + f_nId + ", member=" + f_member + '}';
        }

    // ----- constants and data members ------------------------------------

    /**
     * A member left.
     */
    public static final int MEMBER_LEFT = 3;

    private final Service f_service;
    private final int     f_nId;
    private final Member  f_member;
    }
