/*
 * Stand-in for the ad service's request (stubs/): the ad service can't be had here. It carries
 * nothing; AdView takes it and shows no ad.
 */
package com.google.ads;

/**
 * Has no members, unlike the SDK class, which takes keywords and test devices.
 */
public class AdRequest {
}
