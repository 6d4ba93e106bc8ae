// Stand-in for Brigadier's CommandExceptionType: marks what kind of command error occurred.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
