package com.allmodulelib.BeansLib;

public class StateData {
    private final int stateID;
    private final String stateName;

    public StateData(int stateID, String stateName) {
        this.stateID = stateID;
        this.stateName = stateName;
    }

    public int getStateID() { return stateID; }

    /**
     * Spinner adapters show a state by its name.
     */
    @Override
    public String toString() { return stateName; }
}
