// Stand-in for Umeng update's UpdateResponse, written from this app's callers.
package com.umeng.update;

/** Details of an available update; this stand-in never has one. */
public class UpdateResponse {
}
