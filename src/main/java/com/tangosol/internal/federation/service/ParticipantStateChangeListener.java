/*
 * Watches the service's participant state map and forwards each new StateChangeCommand to the
 * DestinationController named by the entry's key. Nothing happens until init registers the
 * listener; inserts and updates share one path and deletions are ignored.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.internal.federation.participant.StateChangeCommand;
import com.tangosol.internal.federation.service.destination.DestinationController;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;
import com.tangosol.util.ObservableMap;

/**
 * A {@link ParticipantStateChangeListener} responds to changes in the participant state map.  When a remote
 * participant requests a state change on a {@link DestinationController} this listener will alert the
 * controller so that the change can be applied.
 *
 */
public class ParticipantStateChangeListener implements MapListener
    {
    public ParticipantStateChangeListener(FederatedCacheControl control)
        {
        f_control = control;
        }

    public void init()
        {
        // Registration is the only wiring: without init, no state change ever reaches a
        // controller.
        getParticipantStateMap().addMapListener(this);
        }

    public ObservableMap getParticipantStateMap()
        {
        // The map is fetched from the service on every call rather than cached.
        return f_control.getCacheService().getParticipantStateMap();
        }

    @Override
    public void entryInserted(MapEvent evt)
        {
        // An insert takes the update path. An insert has no prior value, so for a non-null new
        // value the inequality test passes and the command is applied.
        entryUpdated(evt);
        }

    @Override
    public void entryUpdated(MapEvent evt)
        {
        String sParticipant = (String) evt.getKey();
        DestinationController controller = f_control.getController(sParticipant);

        if (controller != null)
          {
          // Writing a value equal to the previous one is skipped, and keys without a local
          // controller are ignored. The new value must be a StateChangeCommand, or the cast fails.
          if (!evt.getNewValue().equals(evt.getOldValue()))
              {
              controller.changeState((StateChangeCommand) evt.getNewValue());
              }
          }
        }

    @Override
    public void entryDeleted(MapEvent evt)
        {
        }

    private final FederatedCacheControl f_control;
    }
