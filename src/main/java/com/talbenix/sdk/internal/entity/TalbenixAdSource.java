/*
 * Tags each AD with the ad network it came from.
 */
package com.talbenix.sdk.internal.entity;

/**
 * Where an AD comes from: the talbenix ad server, or Facebook Audience Network.
 */
public enum TalbenixAdSource {
    ADSERVER, FACEBOOK
}
