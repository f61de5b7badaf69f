/*
 * Holds a running siege by the two factions' names, not the faction objects, with its start time
 * in epoch milliseconds. rename rewrites the stored names when either side renames. The failure
 * flag is set outside this class, and the server's tick reads it to end the siege.
 */
package com.example.factions.faction;

/**
 * A running siege, kept by faction names with its start time in epoch milliseconds.
 */
public class FactionSiege {
    private String attackerFactionName;
    private String defenderFactionName;
    private final long startTime;
    private boolean markedForFailure;

    public FactionSiege(Faction attacker, Faction defender) {
        this.attackerFactionName = attacker.getName();
        this.defenderFactionName = defender.getName();
        this.startTime = System.currentTimeMillis();
    }

    public String getAttackerFactionName() { return attackerFactionName; }
    public String getDefenderFactionName() { return defenderFactionName; }
    public long getStartTime() { return startTime; }
    public void setMarkedForFailure(boolean markedForFailure) { this.markedForFailure = markedForFailure; }
    public boolean isMarkedForFailure() { return markedForFailure; }

    /** Follows a faction's rename on either side. */
    public void rename(String oldName, String newName) {
        // Matching ignores case, and both sides are checked, so the rename applies on whichever
        // side matches.
        if (attackerFactionName.equalsIgnoreCase(oldName)) attackerFactionName = newName;
        if (defenderFactionName.equalsIgnoreCase(oldName)) defenderFactionName = newName;
    }
}
