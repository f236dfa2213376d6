/*
 * Stand-in for the logging-interceptor library's Level (com.ihsanbal.logging), which no registry
 * reachable here serves. Only the value the app uses.
 */
package com.ihsanbal.logging;

/**
 * How much of each call would be logged.
 */
public enum Level {
    BASIC
}
