/*
 * Stand-in for Fast Android Networking's Priority, which no registry here serves. Requests here all
 * run on OkHttp's dispatcher, whatever their priority.
 */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
