package com.solnetor.speechsdk.core;

/**
 * A resource package of the wake and voiceprint engines (wake models, voiceprint models, saved
 * enroll vectors).
 */
public class IvwResPackage extends ResPackage {
}
