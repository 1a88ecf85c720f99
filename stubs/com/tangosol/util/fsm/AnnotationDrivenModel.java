// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.fsm;

import com.tangosol.util.Base;
import com.tangosol.util.fsm.annotations.OnEnterState;
import com.tangosol.util.fsm.annotations.OnExitState;
import com.tangosol.util.fsm.annotations.Transition;
import com.tangosol.util.fsm.annotations.Transitions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * A state model read from a model object: the legal moves from the {@link Transitions} on its
 * class, the entry and exit handlers from its public {@link OnEnterState} and {@link OnExitState}
 * methods.
 *
 * @param <S>  the state type
 */
public class AnnotationDrivenModel<S extends Enum<S>>
    {
    /**
     * Construct an AnnotationDrivenModel.
     *
     * @param clzState  the state enum
     * @param oModel    the model object
     */
    public AnnotationDrivenModel(Class<S> clzState, Object oModel)
        {
        f_oModel         = oModel;
        f_mapTransitions = new EnumMap<>(clzState);
        f_mapEnter       = new EnumMap<>(clzState);
        f_mapExit        = new EnumMap<>(clzState);

        Class<?>    clzModel    = oModel.getClass();
        Transitions transitions = clzModel.getAnnotation(Transitions.class);
        if (transitions != null)
            {
            for (Transition transition : transitions.value())
                {
                S stateTo = Enum.valueOf(clzState, transition.toState());
                for (String sFrom : transition.fromStates())
                    {
                    f_mapTransitions.computeIfAbsent(Enum.valueOf(clzState, sFrom), s -> EnumSet.noneOf(clzState))
                            .add(stateTo);
                    }
                }
            }

        for (Method method : clzModel.getMethods())
            {
            OnEnterState enter = method.getAnnotation(OnEnterState.class);
            OnExitState  exit  = method.getAnnotation(OnExitState.class);
            if (enter != null)
                {
                f_mapEnter.put(Enum.valueOf(clzState, enter.value()), method);
                }
            if (exit != null)
                {
                f_mapExit.put(Enum.valueOf(clzState, exit.value()), method);
                }
            }
        }

    /**
     * Return true if the model declares the move.
     *
     * @param stateFrom  the current state
     * @param stateTo    the desired state
     *
     * @return true if legal
     */
    public boolean isTransition(S stateFrom, S stateTo)
        {
        Set<S> setTo = f_mapTransitions.get(stateFrom);
        return setTo != null && setTo.contains(stateTo);
        }

    /**
     * Run the entry handler of the new state, if any.
     *
     * @return the handler's instruction, or {@link Instruction#NOTHING}
     */
    public Instruction onEnter(S statePrevious, S stateNew, Event<S> event, ExecutionContext context)
        {
        Object oResult = invoke(f_mapEnter.get(stateNew), statePrevious, stateNew, event, context);
        return oResult instanceof Instruction ? (Instruction) oResult : Instruction.NOTHING;
        }

    /**
     * Run the exit handler of the state, if any.
     */
    public void onExit(S state, Event<S> event, ExecutionContext context)
        {
        invoke(f_mapExit.get(state), state, event, context);
        }

    // ----- internal -------------------------------------------------------

    /**
     * Call a handler of the model; a null method does nothing.
     */
    protected Object invoke(Method method, Object... aoArg)
        {
        try
            {
            return method == null ? null : method.invoke(f_oModel, aoArg);
            }
        catch (InvocationTargetException e)
            {
            throw Base.ensureRuntimeException(e.getCause());
            }
        catch (IllegalAccessException e)
            {
            throw Base.ensureRuntimeException(e);
            }
        }

    // ----- data members ---------------------------------------------------

    private final Object f_oModel;

    /**
     * The states each state may move to.
     */
    private final Map<S, Set<S>> f_mapTransitions;

    /**
     * The entry and exit handlers by state.
     */
    private final Map<S, Method> f_mapEnter;
    private final Map<S, Method> f_mapExit;
    }
