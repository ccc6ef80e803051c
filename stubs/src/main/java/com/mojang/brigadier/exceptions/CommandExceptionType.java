// Stand-in for Brigadier's CommandExceptionType (com.mojang:brigadier, not served here): a kind of command error.
package com.mojang.brigadier.exceptions;

/** A kind of command error; each error names its kind. */
public interface CommandExceptionType {
}
