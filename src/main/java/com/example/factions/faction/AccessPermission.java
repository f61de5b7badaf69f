package com.example.factions.faction;

import java.util.Objects;

/**
 * One access grant of a faction's land to a player or another faction, stored in factions.json.
 */
public class AccessPermission {
    public enum TargetType { PLAYER, FACTION }
    public enum PermissionType { CONTAINERS, BREAK, PLACE, INTERACT }

    /**
     * This holds a UUID string for PLAYER and a faction name for FACTION; see getTargetType.
     */
    private String targetId;
    private TargetType targetType;
    private PermissionType permissionType;
    private long expirationTimestamp;

    /**
     * A player target is its UUID string and a faction target its name; an expiry of -1 is
     * permanent.
     */
    public AccessPermission(String targetId, TargetType targetType, PermissionType permissionType, long expirationTimestamp) {
        this.targetId = targetId;
        this.targetType = targetType;
        this.permissionType = permissionType;
        this.expirationTimestamp = expirationTimestamp;
    }

    public String getTargetId() { return targetId; }
    public TargetType getTargetType() { return targetType; }
    public PermissionType getPermissionType() { return permissionType; }
    public long getExpirationTimestamp() { return expirationTimestamp; }
    /**
     * -1 never expires, and any other value counts as expired only once the clock is strictly past
     * it.
     */
    public boolean isExpired() { return expirationTimestamp != -1 && System.currentTimeMillis() > expirationTimestamp; }

    /**
     * The expiry is left out, so a grant with -1 finds a timed grant for the same target and type.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AccessPermission other && targetId.equals(other.targetId) && targetType == other.targetType && permissionType == other.permissionType;
    }

    /**
     * This hashes the same three fields equals compares, so hash-based collections agree with
     * equals.
     */
    @Override
    public int hashCode() { return Objects.hash(targetId, targetType, permissionType); }
}
