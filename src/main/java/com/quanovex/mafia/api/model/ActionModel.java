/*
 * Maps a game action, who acted, on whom, at which game time and of which type, as Gson parses it
 * from the server, and a list wrapper that can filter actions by time. Equality uses only the
 * owner and the type, so one player's action of a given kind matches however its target or time
 * differ.
 */
package com.quanovex.mafia.api.model;

import com.quanovex.mafia.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class ActionModel extends ErrorModel {

    private long Owner, Target;
    private int Time, Type;

    public ActionModel(long owner, long target, int type) {
        Owner = owner;
        Target = target;
        Type = type;
    }
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof ActionModel) {
            ActionModel other = (ActionModel) o;
            if (this.Owner == other.Owner && this.Type == other.Type) result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Mixes the owner id's high and low halves with the type, the same fields equals uses, so
        // equal actions hash alike.
        return (int) (Owner ^ (Owner >>> 32)) * 31 + Type;
    }

    public long getOwnerId() {
        return Owner;
    }
    public long getTargetId() {
        return Target;
    }
    public int getTime() {
        return Time;
    }
    public Constants.Action getActionType() {
        // Type is used as an index into Constants.Action, so it must lie within that enum's range
        // or this throws ArrayIndexOutOfBoundsException.
        return Constants.Action.values()[Type];
    }

    public class ActionListModel extends ErrorModel {
        List<ActionModel> Actions;

        public List<ActionModel> getActions() {
            return Actions;
        }

        /**
         * Returns a new list of the actions whose time equals the argument, in their original
         * order; empty when none match.
         */
        public List<ActionModel> getActionsForTime(int time) {
            List<ActionModel> actions = new ArrayList<ActionModel>();

            for (ActionModel action : Actions) {
                if (action.getTime() == time) actions.add(action);
            }

            return actions;
        }
    }
}
