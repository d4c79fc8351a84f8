package com.netease.epay.sdk.face_base.controller;

/**
 * Test-only stand-in for the payment SDK's H5 face controller: makes the H5 face module present.
 */
public class FaceH5Controller {
}
