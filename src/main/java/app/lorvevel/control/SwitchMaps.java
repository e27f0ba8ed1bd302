/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.lorvevel.control;

/**
 * Being abstract, it cannot be instantiated directly.
 */
public abstract class SwitchMaps {
}
