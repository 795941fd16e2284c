package cysaren.machinecode;

/**
 * Constants internal to machine code for method-call compiler support.
 */

public interface CodeConsts {

  /**
   * add 32 bit-word to a constant table. always add word, count bytes.
   */
  static final int DATAREF             = 0;

  /**
   * add 32 bit-word to a absolute method id. Used for invoke/returns.
   *
   */
   static final int METHODIDREF         = 2; 

  /**
   * add 32 bit-word to a methods table. Used if the method is in an object.
   *
   */
   
   static final int OBJECTMETHODS         = 3; 

  /**
   * add 32 bit-word to a class object table. Used with instanceof and checkcast.
   *
   */
  static final int CLASSOBJECT        = 4;

  /**
   * The high bit marks a field fixup. addFixupHere ORs the class-name index into bits 16 to 30 and
   * the constant-pool index into the low 16 bits; class index 2 with pool index 7 gives
   * 0x80020007.
   */
  static final int FIELDREF            = 0x80000000;
  
  /**
   * The trailing hex comments restate the decimal values, so keep them in step when renumbering.
   */
  static final int FINDCLASS           = 164;  //0xa4
  static final int INVOKEJAVAMETHOD    = 169;  //0xa9
  static final int INVOKEJAVAMETHODSYNC    = 170;  //0xaa
  static final int MONITORENTER        = 175;  //0xaf
  static final int MONITOREXIT         = 176;  //0xb0
  static final int NEWOBJECT           = 185;  //0xb9
  static final int INSTANCE            = 186;  //0xba
  static final int BZERO               = 512;  //0x200
  static final int PRINTF              = 513;  //0x201

  static final int LONGMUL             = 768;  //0x300
  static final int LSHIFTLONG          = 769; //0x301
  static final int RSHIFTLONG          = 770;
  static final int RSHIFTULONG         = 771;
  static final int RESOLVEFIELD        = 772;
  static final int REMDOUBLE           = 773;
  static final int REMFLOAT            = 774;
  static final int REMINT              = 775;

  static final int INTDIV              = 776;
  static final int LONGDIV             = 777;
  static final int SETTHROWOBJECT      = 778;
  static final int GETKNOWNXCEPT       = 779;
  static final int UNUSED              = 780;  // slot open for use
  static final int FINDINTERFACE       = 781;  //0x30D	 // find interface dispatch table

  static final int REMLONG             = 782;    //0x30E
  static final int CONVERTDOUBLETOLONG = 783; 
  static final int CONVERTFLOATTOINT   = 784;
  static final int DEBUGPRINTSTACK     = 785;
  static final int MULTIARRAYALLOC     = 786;
  static final int CONVERTDOUBLETOINT  = 787;
  static final int ARRAYALLOC          = 788;
  static final int CONVERTFLOATTOLONG  = 789;
  static final int RESOLVEFIELDMAYBE   = 790;

  /**
   * Written as an expression that evaluates to 800, just past the 0x300 block.
   */
  static final int REPORTCOUNTER     =   (256*3 + 32);  // 800
  
  static final int NETAPP_PREEMPT_FLAG   = 801;		  // address of proc switch flag
  static final int NETAPP_PREEMPT_PROC   = 802;		  // address of proc switch proc

  static final int THREADSWITCH          = 856;  //java level context switch

  /**
   * Exception codes are numbered densely from 0 to 5.
   */
  static final int ARITHEXC         = 0;
  static final int ARRAYEXC         = 1;
  static final int CLASSCASTEXC     = 2;
  static final int NEGARRAYEXC      = 3;
  static final int NULLPOINTEXC     = 4;
  static final int ARRAYSTOREEXC    = 5;
  

  static final int METHOD_FLAG_BITS		= 5;
  /**
   * Mask for the low METHOD_FLAG_BITS bits: (1 << 5) - 1 = 31, i.e. 0x1F.
   */
  static final int FLAG_MASK		= (1 << METHOD_FLAG_BITS) - 1;

  
}
