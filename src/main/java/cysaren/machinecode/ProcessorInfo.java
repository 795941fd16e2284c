/*
 * Holds a processor's architecture code, version and feature flags, fixed at construction. forSelf
 * builds one for the running machine from native queries and caches it, while forName builds one
 * from a name with version and features set to zero. CodeStream.write packs these values into one
 * output word, with the architecture in the top byte and the version in the next.
 */
package cysaren.machinecode;

import cysaren.compiler.InternalCompilerError;

/**
 * Describes a processor: its architecture, version and feature flags.
 */
public class ProcessorInfo {
	public static final int INTEL86 = 0x56;
	public static final int ALPHA = 0x40;
  public static final int MOTOROLA68K = 0x44;

  private final int architecture;
  private final int version;
  private final int features;

  public ProcessorInfo(int architecture, int version, int features) {
    this.architecture = architecture;
    this.version = version;
    this.features = features;
  }

  /**
   * @return one of ProcessorInfo.INTEL86 ALPHA MOTOROLA68K
   */
  public final int getArchitecture() {
    return architecture;
  }
  
  /**
   * @return unique string for each architecture type
   */
  public String getArchitectureName() {
    // Maps the code back to the same names forName accepts; any other code throws
    // InternalCompilerError.
    switch (getArchitecture()) {
      case ProcessorInfo.INTEL86:
        return "intel86";
      case ProcessorInfo.ALPHA:
        return "alpha";
      case ProcessorInfo.MOTOROLA68K:
        return "motorola68k";
      default:
        throw new InternalCompilerError("unknown architecture code: " + getArchitecture());
      }
  }
	
	public final int getVersion() {
    return version;
  }

  public final int getFeatures() {
    return features;
  }
  
  private static ProcessorInfo self;
  
  /**
   * Synchronized so that concurrent first calls load the library and create self only once; every
   * later call returns that cached instance.
   */
  public static synchronized ProcessorInfo forSelf() {
  	if (self == null) {
      System.loadLibrary("machinecode"); // load native library for current platform
      self = new ProcessorInfo(getCurrentArchitecture(),
          getCurrentVersion(),
          getCurrentFeatures());
  	}
  	return self;
  }
  
  /**
   * These natives work only after the library is loaded, which forSelf does before calling them.
   */
  private native static int getCurrentArchitecture();
  private native static int getCurrentVersion();
  private native static int getCurrentFeatures();
  
  /**
   * Accepts only "intel86" and "alpha"; any other name, including "motorola68k", throws
   * InternalCompilerError.
   */
  public static ProcessorInfo forName(String name) {
  	if (name.equals("intel86"))
  		return new ProcessorInfo(INTEL86, 0, 0);
  	else if (name.equals("alpha"))
  		return new ProcessorInfo(ProcessorInfo.ALPHA, 0, 0);
  	else
  		throw new InternalCompilerError(name + ": unknown architecture (use alpha or intel86)");
  }
    
  public static void main(String[] args) {
    System.out.println(forSelf().getArchitectureName());
  }
  
}
