/*
 * Carries a wake-up sensitivity, a mode, an optional audio buffer and nested options; the
 * two-argument constructor supplies fresh options, and both constructors overwrite the field
 * defaults.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class WakeupConfig
{
  public float sensitivity = -1.0F;
  public int mode = 0;
  /**
   * Set by neither constructor, so it stays null until assigned.
   */
  public VerifyResult.AudioBuffer audioBuffer = null;
  public WakeupConfig.ConfigOptions config = new WakeupConfig.ConfigOptions();
  
  public WakeupConfig(float sensitivity, int mode)
  {
    this(sensitivity, mode, new WakeupConfig.ConfigOptions());
  }
  
  public WakeupConfig(float sensitivity, int mode, WakeupConfig.ConfigOptions config)
  {
    this.sensitivity = sensitivity;
    this.mode = mode;
    this.config = config;
  }
  
  public static class ConfigOptions
  {
    public AudioSink4 params = null;
    public String path = null;
    public String text = "";
    public Boolean defaultFlag = Boolean.FALSE;
    public Boolean flag = null;
  }
}
