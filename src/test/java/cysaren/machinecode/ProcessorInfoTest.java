package cysaren.machinecode;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import cysaren.compiler.InternalCompilerError;

public class ProcessorInfoTest {

  @Test
  public void forSelfIsIntel86OnX86() {
    assumeTrue(System.getProperty("os.arch").matches("x86|i[3-6]86|amd64|x86_64"));
    assertEquals("intel86", ProcessorInfo.forSelf().getArchitectureName());
  }

  /** 0 is the code that the native library gives on a processor it doesn't know. */
  @Test(expected = InternalCompilerError.class)
  public void getArchitectureNameRejectsAnUnknownCode() {
    new ProcessorInfo(0, 0, 0).getArchitectureName();
  }
}
