/*
 * Records, per participant name, which members report each state string, plus a count of pending
 * incoming messages, and turns those member sets into whole-number percentages per state.
 * addStatus and mergeStatus build the nested participant, state and member-set maps on demand,
 * using double-checked locking so that concurrent callers end up sharing one inner map or set per
 * key. getParticipantStatus divides each state's member count by a total, either for one
 * participant or across all of them. For serialization the nested map is written followed by the
 * int, and the POF form wraps those same bytes in one binary field.
 */
package com.tangosol.internal.federation.service.destination;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.WriteBuffer;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.Member;
import com.tangosol.util.BinaryWriteBuffer;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.SafeHashMap;
import com.tangosol.util.SafeHashSet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * ControllerStatus represents the current status of the controller aggregated
 * from each participant (i.e. destination). This class provides the ability to
 * add multiple status to the object and returning a state summation among all
 * participants.
 */
public class ControllerStatus
        implements ExternalizableLite, PortableObject
    {
    /**
     * Construct a empty ControllerStatus.
     */
    public ControllerStatus()
        {
        }

    /**
     * Add a participant's state along with its Member object.
     * 
     * @param sParticipant  the participant name
     * @param sState        the state name
     * @param member        the member
     */
    public void addStatus(String sParticipant, String sState, Member member)
        {
        // The unsynchronized get is the fast path. Only on a miss is f_mapParticipant locked and
        // then checked again, so two threads adding the same new participant cannot each install
        // their own map, which would lose one thread's member.
        Map<String, Set<Member>> mapState = f_mapParticipant.get(sParticipant);
        if (mapState == null)
            {
            synchronized (f_mapParticipant)
                {
                mapState = f_mapParticipant.get(sParticipant);
                if (mapState == null)
                    {
                    f_mapParticipant.put(sParticipant, mapState = new SafeHashMap<>());
                    }
                }
            }          
        
        // The same double-checked pattern applies one level down. It locks only this participant's
        // map, so threads adding states for different participants do not contend.
        Set<Member> setCurrent = mapState.get(sState);
        if (setCurrent == null)
            {
            synchronized (mapState)
                {
                setCurrent = mapState.get(sState);
                if (setCurrent == null)
                    {
                    mapState.put(sState, setCurrent = new SafeHashSet());
                    }
                }
            }
        
        // The set ignores repeats of one member under one state. The same member added under two
        // different states of a participant stays in both sets and is counted in both.
        setCurrent.add(member);
        }
    
    /**
     * Set the number of pending incoming messages to process.
     * 
     * @param nCount  the number of incoming message to process
     */
    public void setPendingIncomingMessages(int nCount)
        {
        // This replaces the count; only mergeStatus adds counts together.
        m_nIncomingMessages = nCount;
        }
    
    /**
     * Returns the number of incoming messages to process.
     * 
     * @return  number of incoming messages
     */
    public int getPendingIncomingMessages()
        {
        return m_nIncomingMessages;
        }
    
    /**
     * Merge this ControllerStatus with the given status.
     * 
     * @param status  the other status to merge
     */
    public void mergeStatus(ControllerStatus status)
        {
        for (Map.Entry<String, Map<String, Set<Member>>> thatEntry : status.f_mapParticipant.entrySet())
            {
            String sParticipant = thatEntry.getKey();
            
            Map<String, Set<Member>> mapState = f_mapParticipant.get(sParticipant);
            if (mapState == null)
                {
                synchronized (f_mapParticipant)
                    {
                    mapState = f_mapParticipant.get(sParticipant);
                    if (mapState == null)
                        {
                        f_mapParticipant.put(sParticipant, mapState = new SafeHashMap<>());
                        }
                    }
                } 
            
            for (Map.Entry<String, Set<Member>> thatEntryStatus : thatEntry.getValue().entrySet())
                {
                String sState = thatEntryStatus.getKey();
                Set<Member> thatMemberSet = thatEntryStatus.getValue();
                
                Set<Member> thisMemberSet = mapState.get(sState);
                if (thisMemberSet == null)
                    {
                    // The lock and second lookup guard against another thread installing a set for
                    // this state between the get above and here.
                    synchronized (mapState)
                        {
                        thisMemberSet = mapState.get(sState);
                        if (thisMemberSet == null)
                            {
                            // The other status's own set instance is stored here, not a copy, so
                            // afterwards both ControllerStatus objects hold the same set for this
                            // participant and state.
                            mapState.put(sState, thatMemberSet);
                            }
                        
                        }
                    }
                else
                    {
                    // This takes the union of the two sets, so a member present in both counts
                    // once.
                    thisMemberSet.addAll(thatMemberSet);
                    }
               }
            }
        
        // Pending counts add up across merges, for example 3 merged with 5 gives 8; the lock keeps
        // concurrent merges from losing an addition.
        synchronized (this)
            {
            m_nIncomingMessages += status.m_nIncomingMessages;
            }
        }

    /**
     * Returns the participant status for the given participant name.
     * 
     * @param sParticipant    the participant name
     * 
     * @return      the Map where the key is status of sender and the value is
     *              percentage of members currently in that status   
     */
    public Map<String, Integer> getParticipantStatus(String sParticipant)
        {
        // A null or empty name falls back to the aggregate over all participants.
        if (sParticipant == null || sParticipant.isEmpty())
            {
            return getParticipantStatus();
            }
        else
            {
            Map<String, Set<Member>> map = f_mapParticipant.get(sParticipant);
            if (map == null)
                {
                // An unknown participant raises an exception rather than returning an empty map.
                throw new IllegalArgumentException("Participant " + sParticipant + " not found");
                }
            else
                {
                // The denominator is the sum of the set sizes, so a member listed under two states
                // adds 2 to it.
                int cMembers = 0;
                for (Set<Member> set : map.values())
                    {
                    cMembers += set.size();
                    }
                
                Map<String, Integer> mapState = new HashMap<>();
                for (Map.Entry<String, Set<Member>> entry : map.entrySet())
                    {
                    // The int cast truncates. With 1 of 3 members the result is 33.33, which
                    // becomes 33, so the percentages can total less than 100.
                    mapState.put(entry.getKey(), (int) ((double) entry.getValue().size()/cMembers * 100));
                    }
                
                return mapState;
                }
            }
        }
    
    /**
     * Returns the participant status.
     * 
     * @return   the Map where key is the status of sender and the value is
     *           percentage of members currently in that status
     */
    public Map<String, Integer> getParticipantStatus()
        {
        // The member counts of each state are summed across participants. If A has READY with 2
        // members and B has READY with 1 and ERROR with 1, the sums are READY 3 and ERROR 1, out
        // of a total of 4.
        Map<String, Integer> mapAggregate = new HashMap<>();
        
        int cTotal = 0;
        for (Map<String, Set<Member>> map : f_mapParticipant.values())
            {
            for (Map.Entry<String, Set<Member>> entry : map.entrySet())
                {
                String sState     = entry.getKey();
                int    cMembers   = entry.getValue().size();
                
                cTotal += cMembers;
                
                // A state already seen for an earlier participant gets its previous sum added.
                if (mapAggregate.containsKey(entry.getKey()))
                    {
                    cMembers += mapAggregate.get(sState);
                    }
                
                mapAggregate.put(sState, cMembers);
                }
            }
        
        Map<String, Integer> mapState = new HashMap<>();
        for (Map.Entry<String, Integer> entry : mapAggregate.entrySet())
            {
            // In the example above this gives READY 75 and ERROR 25. With no participants the
            // aggregate map is empty, so the loop never divides and an empty map is returned.
            mapState.put(entry.getKey(), (int) ((double) entry.getValue()/cTotal * 100));
            }

        return mapState;
        }

    // ----- ExternalizableLite interface -----------------------------------
    
    @Override
    @SuppressWarnings({"unchecked"})
    public void readExternal(DataInput in) throws IOException
        {
        // Entries are read into the existing final map, so they are added to whatever it already
        // holds. The map has to be read before the int, matching the order in writeExternal.
        ExternalizableHelper.readMap(in, f_mapParticipant, null);
        m_nIncomingMessages = in.readInt();
        }

    @Override
    public void writeExternal(DataOutput out) throws IOException
        {
        ExternalizableHelper.writeMap(out, f_mapParticipant);
        // The int follows the map; readExternal depends on this order.
        out.writeInt(m_nIncomingMessages);
        }

    // ----- PortableObject interface ---------------------------------------
    
    @Override
    public void readExternal(PofReader in) throws IOException
        {
        // The POF form is the ExternalizableLite encoding stored as a single binary at property
        // index 0, so both formats decode through the same code.
        readExternal(in.readBinary(0).getBufferInput());
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        // 128 is only the initial buffer capacity; the buffer grows as writeExternal fills it.
        WriteBuffer buffer = new BinaryWriteBuffer(128);
        writeExternal(buffer.getBufferOutput());
        out.writeBinary(0, buffer.toBinary());
        }

    // ----- Object methods -------------------------------------------------
    
    @Override
    public String toString()
        {
        StringBuilder builder = new StringBuilder();
        // This builds a tab-separated table with one row for each participant and state pair. The
        // members column uses the set's own string form.
        builder.append("Participant\tState\tMembers\n");
        for (Map.Entry<String, Map<String, Set<Member>>> entry : f_mapParticipant.entrySet())
            {
            String sParticipant = entry.getKey();
            for (Map.Entry<String, Set<Member>> entryStatus : entry.getValue().entrySet())
                {
                String sState = entryStatus.getKey();
                Set<Member> setMbr = entryStatus.getValue();
                
                builder.append(sParticipant)
                       .append('\t')
                       .append(sState)
                       .append('\t')
                       .append(setMbr)
                       .append('\n');
                }
            }
        return builder.toString();
        }

    // ----- data members --------------------------------------------------
    
    /**
     * The map of Participant->Status->Member.
     */
    private final Map<String, Map<String, Set<Member>>> f_mapParticipant = new SafeHashMap<>();
    
    /**
     * Incoming message queue length.
     */
    private int m_nIncomingMessages;
    }
