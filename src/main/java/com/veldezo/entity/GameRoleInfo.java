package com.veldezo.entity;

/**
 * Holder for the game role passed to sdkRoleInfo (which does nothing with it yet).
 */
public class GameRoleInfo {
}
