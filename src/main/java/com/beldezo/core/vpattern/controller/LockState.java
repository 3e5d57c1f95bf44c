package com.beldezo.core.vpattern.controller;

/**
 * State a lock screen keeps; BaseLockScreen holds one and nothing reads it yet.
 */
public class LockState {
}
