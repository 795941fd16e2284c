package cysaren.machinecode;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Label;
import cysaren.compiler.java.MethodProperties;
import cysaren.util.Vector;

/**
 * CodeStream collects generated machine code together with its constant
 * table, fixups and class-name table, and writes them out.
 */

public abstract class CodeStream implements CodeConsts {
  /**
   * Magic number written as the first word of the output.
   */
  public static final int MAGIC_NUMBER = 0xBADDECAF;

  /**
   * The file format version number.
   */
  public static final int VERSION = 3;

  /**
   * Set this to true when we are using 32-bit pointers.
   */
  private boolean has32bitPointers;

  /**
   * One pending relocation: its type word and the code-array index where the patched address
   * starts. close() flattens these into fixupTable pairs.
   */
  private class Fixup {
    int fixupType;
    int fixupAddr;

    Fixup(int fixupType, int fixupAddr) {
      this.fixupType = fixupType;
      this.fixupAddr = fixupAddr;
    }
  };

  /**
   * Used as the storage for the objects in the constant table.
   * Contains the label for an item in the constant table and either
   * a plain Object (Long, Integer or String) or a ConstantTableItem.
   *
   */
  private class CodeConstant {
    private Object data;
    private CodeLabel label;

    /**
     * Plain constants (Long, or Integer float bits) and AddressFixup keys come through here;
     * close() tells them apart by the class of data.
     */
    CodeConstant(Object obj) {
      data = obj;
      label = allocateLabel("codeConst", false);
    }

    /**
     * When creating a field fixup block.
     */
    CodeConstant(String className, int poolIndex, int fixupType) {
      data = new FieldFixupBlock(className, poolIndex, fixupType);
      label = allocateLabel("codeConst:FieldFixupBlock", false);
    }

    /**
     * When creating a string constant.
     */
    CodeConstant(String text, boolean isCodeAddr) {
      data = text;
      label = allocateLabel("codeConst:String", isCodeAddr);
    }

    CodeConstant(int fixupType, int offset) {
      data = new AddressFixup(fixupType, offset);
      label = allocateLabel("codeConst:address", false);
    }

    /**
     * When creating a constant table for a multiway branch.
     */
    CodeConstant(int fixupType, Label[] labels, CodeLabel defaultLabel) {
      data = new DataTable(fixupType, labels, defaultLabel);
      label = allocateLabel("codeConst:tableaddress", false);
    }

    Object getItem() {
      return data;
    }

    CodeLabel getLabel() {
      return label;
    }

    public int hashCode() {
      return data.hashCode();
    }
  }

  /**
   * Abstract class representing an item in the constant table.
   */
  private abstract class ConstantTableItem {
    protected int fixupType;

    public abstract void resolve() throws CodeGenerationException;

    /**
     * One address-sized slot: 4 bytes with 32-bit pointers, otherwise 8 bytes with the int
     * sign-extended, so -1 becomes all ones either way.
     */
    protected final void emitAddress(int address) {
      if (has32bitPointers)
          appendWord(address);
      else
          appendLong(address);
    }
  }

  /**
   * A pointer whose value is calculated at runtime.
   */
  private class AddressFixup extends ConstantTableItem {
    private String className;
    private int poolIndex;
    private int offset;

    AddressFixup(int fixupType, String className, int poolIndex, int offset) {
      this.className = className;
      this.fixupType = fixupType;
      this.poolIndex = poolIndex;
      this.offset = offset;
    }

    /**
     * Must agree with equals for the Hashtable lookup in allocateAddrCodeConstant. With no class
     * name, type 4, pool 0 and offset 8, this gives (4 << 8) + 8 = 1032.
     */
    public int hashCode() {
      int strVal =
        (className == null) ? 0 : className.hashCode();

      return(strVal + (fixupType << 8) + (poolIndex << 4) + offset);
    }

    public boolean equals(Object other) {
      if (other instanceof AddressFixup) {
        AddressFixup newObj = (AddressFixup) other;

        return className == newObj.className &&
            fixupType == newObj.fixupType &&
            poolIndex == newObj.poolIndex &&
            offset == newObj.offset;
      } else {
        return false;
      }
    }

    /**
     * An address fixup without a class name.
     */
    AddressFixup(int fixupType, int offset) {
      className = null;
      this.fixupType = fixupType;
      this.offset = offset;
    }

    /**
     * The fixup is recorded before the slot is emitted, so its address is the slot's first byte.
     * With a class name, addFixupHere accepts only FIELDREF and throws otherwise.
     */
    public void resolve() throws CodeGenerationException {
      if (className != null) {
        addFixupHere(fixupType, className, poolIndex);
      } else {
        addFixupHere(fixupType);
      }

      emitAddress(offset);
    }
  }

  /**
   * A pointer to a class and a pointer to the class's name.
   */
  private class ClassFixupBlock extends ConstantTableItem {
    String className;

    ClassFixupBlock(String className, int fixupType) {
      this.fixupType = fixupType;
      this.className = className;
    }

    /**
     * Emits three address slots: the class pointer under fixupType, a DATAREF pointer to the name
     * string, and a zero. This adds a string constant, so it may only run while shortCodeConstants
     * is still live, i.e. in the long pass of close().
     */
    public void resolve() throws CodeGenerationException {
      addFixupHere(fixupType);

      emitAddress(0);

      CodeLabel label = allocateStringCodeConstant(className, false);

      addFixupHere(DATAREF);

      // The string's label is not placed yet, so its forward-reference token is emitted instead of
      // an offset.
      emitAddress(label.genForwardRefToken());
      emitAddress(0);
    }
  }

  /**
   * A field-resolution block.
   */
  private class FieldFixupBlock extends ConstantTableItem {
    String className;
    int poolIndex;

    FieldFixupBlock(String className, int poolIndex, int fixupType) {
      this.className = className;
      this.poolIndex = poolIndex;
      this.fixupType = fixupType;
    }

    public void resolve() throws CodeGenerationException {
      // Only the first of the three slots carries the fixup.
      addFixupHere(fixupType);
      emitAddress(0); // field offset

      emitAddress(poolIndex);

      emitAddress(0); // field size
    }
  }

  /**
   * A multiway branch table.
   */
  private class DataTable extends ConstantTableItem {
    Label[] table;
    CodeLabel defaultLabel;

    DataTable(int fixupType, Label[] table, CodeLabel defaultLabel) {
      this.fixupType = fixupType;
      this.table = table;
      this.defaultLabel = defaultLabel;
    }

    /**
     * There is one entry per target plus the default, which is always last: 3 labels give 4
     * entries.
     */
    int size() {
      return table.length + 1;
    }

    CodeLabel elementAt(int i) {
      if (i == table.length) {
        return defaultLabel;
      }

      // Targets must be CodeLabels; any other Label subtype throws ClassCastException here.
      return (CodeLabel) table[i];
    }

    public void resolve() throws CodeGenerationException {
      // Entries are plain code offsets, so only DATAREF is accepted.
      check(fixupType == DATAREF);

      for (int j = 0; j < size(); j++) {
        CodeLabel l = elementAt(j);
        int offset = l.getCurrentOffset();

        // Every target, including the default, must already be affixed when close() runs, or code
        // generation fails.
        check(l.isLabelAssigned(), "unresolved multiway branch");
        addFixupHere(fixupType);
        emitAddress(offset);
      }
    }
  }

  /**
   * Updates a forward reference to the given label.
   */
  public abstract int updateForwardRef(CodeLabel ref, int position, int target)
      throws CodeGenerationException;

  /**
   * Initial size of buffer that holds code bytes.
   */
  public static final int CODEARRAYSIZE = 512;

  /**
   * When codeArray is running low of space, resize enlarge it by CODEARRAYINCR.
   */
  public static final int CODEARRAYINCR = 128;

  public CodeStream(boolean has32bitPointers, ProcessorInfo target)
      throws CodeGenerationException {
    this.has32bitPointers = has32bitPointers;
    this.target = target;
    codeArray = new byte[CODEARRAYSIZE];
  }
  
  public final ProcessorInfo getProcessorInfo() { return target; }
  
  public abstract MethodProperties getMethodProperties();

  /**
   * Array of Fixup.
   */
  private Vector fixups = new Vector();

  /**
   * After a CodeStream is closed, the fixups Vector is replaced
   * by an array of integers. These integers follow a simple format:
   * every two consecutive integers represent records with the
   * following format: [<type> <address>] where <type> is a word that
   * contains information about the fixup type and <address> is the
   * address where it must be applied.
   */
  private int[] fixupTable;

  /**
   * Hash used for 8-byte constant table entries (Long constants, field
   * fixup blocks, address fixups and branch tables).
   */
  private Hashtable longCodeConstants = new Hashtable();

  /**
   * Hash used for 4-byte constants (float bits) and string constants.
   */
  private Hashtable shortCodeConstants = new Hashtable();

  /**
   * Labels for zero-filled 4-byte slots that close() places after the constant table.
   */
  private Vector addrSlots = new Vector();

  /**
   * Labels allocated but not yet affixed. affixHere removes them, and close() fails if a
   * referenced one is left.
   */
  private Vector labelList = new Vector();

  /**
   * Maps class names to their index in methodNameTable.
   */
  private Hashtable methodNameHash = new Hashtable();

  /**
   * A table of name strings, written out with the code.
   */
  private String[] methodNameTable;

  /**
   * True if the method that the CodeStream represents is synchronized.
   */
  public boolean isSynchronized;

  protected int instrCount;

  /**
   * The place where the machine code generated thus far is stored;
   * is dynamically reallocated bigger when short of free space.
   */
  byte[] codeArray;

  /**
   * The length of codeArray which is used up thus far.
   */
  protected int index = 0;

  /**
   * After a CodeStream is closed, this variable contains the address
   * at which the constant table begins, relative to the beginning
   * of this CodeStream object.
   */
  protected int constantTableOffset;

  /**
   * The bss size written out with the code.
   */
  private int bssSize = 0;

  /**
   * This flag is set false right before addrSlots, labelList and other
   * variables are set to null. hence, the use of this object is
   * limited-access.
   */
  private boolean open = true;
  
  // processor that is executing this code
  private ProcessorInfo target;

  /**
   * Writes this CodeStream to the given file.
   */
  public void saveCodeStream(String fileName)
      throws CodeGenerationException {
    try {
      // Any IOException becomes a CodeGenerationException carrying the file name.
      DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
      try {
        write(output);
      } finally {
        output.close();
      }
    } catch (IOException x) {
      throw new CodeGenerationException(
          "can't create output file " + fileName);
    }
  }
      
  public void write(DataOutputStream output) throws CodeGenerationException,
      IOException {
    // Only a closed stream can be written, because close() builds fixupTable and methodNameTable,
    // which are read below.
    check(!open && codeArray != null, "Too early or too late to save CodeStream");
    
    // DataOutputStream writes every header int big-endian, while the code bytes are little-endian.
    // The order is magic, version, processor word, max locals, max stack, code length, bss size,
    // constant table offset, code, fixups, names.
    output.writeInt(MAGIC_NUMBER);
    output.writeInt(VERSION);

    /*
     * We save the type of the machine that this object was made for beacuse it's
     * very likely that this object won't run unless it's run on the same kind of
     * machine. We save this in the following format: [ AABBCCCC ]
     * where AA is a byte that designates the architecture type; BB is a byte representing
     * the version of the architecture; and CCCC holds features stored as
     * bit flags.
     *
     */
    output.writeInt((target.getArchitecture() << 24)         |
                           (target.getVersion() << 16)          |
                           (target.getFeatures()));


    MethodProperties method = getMethodProperties();
    output.writeInt(method.maxLocals);
    output.writeInt(method.maxStack);

    // index here is the full length, including the constant table and slots appended by close().
    output.writeInt(index);
    output.writeInt(bssSize);

    /*
     * We need to save the index of the constant table with this objects
     * code array.  We do this so that the constant table fixups can be made.
     */
    output.writeInt(constantTableOffset);

    output.write(codeArray, 0, index);

    // This is a count of ints, twice the number of fixups.
    output.writeInt(fixupTable.length);

    for (int i = 0; i < fixupTable.length; i++) {
      output.writeInt(fixupTable[i]);
    }

    output.writeInt(methodNameTable.length);

    for (int i = 0; i < methodNameTable.length; i++) {
      // writeUTF limits each name to 65535 encoded bytes.
      output.writeUTF(methodNameTable[i]);
    }

    output.flush();
  }
  
  public byte[] getBytes() throws CodeGenerationException, IOException {
    ByteArrayOutputStream outbuf = new ByteArrayOutputStream(1500);
    write(new DataOutputStream(outbuf));     
    return outbuf.toByteArray();
  }

  /**
   * If the string already exists in the hash, then return its index.
   * If it does not exist, add it to the hash with the next index.
   */
  private int getStringIndex(Hashtable h, String key) {
    Integer hashResult;
    Object result = h.get(key);

    if (result == null) {
      // Indices are handed out as the current size, so they stay dense from 0 to n-1 and every
      // slot of methodNameTable gets filled.
      hashResult = new Integer(h.size());
      h.put(key, hashResult);
    } else {
      hashResult = (Integer) result;
    }

    return hashResult.intValue();
  }

  /**
   * @return the length of the CodeStream's method body.
   */
  int getLength() {
    return index;
  }

  /*
   * @return the index that the instruction code is being written to.
   */

  public int getIndex() {
    return index;
  }

  /**
   * Checks a boolean expression for truth. If false, it throws an
   * internal error. Never quiet.
   */
  public static void check(boolean expression) throws CodeGenerationException {
    if (!expression) {
      throw new CodeGenerationException();
    }
  }

  /**
   * Checks a boolean expression for truth. If false, it throws an
   * internal error with the message supplied as the second parameter.
   * Never quiet.
   */
  public static void check(boolean expression, String message)
      throws CodeGenerationException {
    if (!expression) {
      throw new CodeGenerationException(message);
    }
  }

  /**
   * Sets the address of a label to the current index plus the given offset.
   *
   * @param label CodeLabel to set.
   * @param offset
   * @throws CodeGenerationException
   */
  public void affixHere(CodeLabel label, int offset) throws CodeGenerationException {
    // A label can be affixed only once; a second call for the same label finds it gone from
    // labelList and throws.
    if (labelList.removeElement(label)) {
      label.affixHere(index + offset);
    } else {
      throw new CodeGenerationException("unknown CodeLabel " + label);
    }
  }

  /**
   * Sets the address of a label to the current index.
   *
   * @param label CodeLabel to set.
   */
  public void affixHere(CodeLabel label)  throws CodeGenerationException {
    affixHere(label, 0);
  }

  /**
   * Appends the given byte to the CodeStream's method body.
   * @param b Data byte.
   */
  public final void appendByte(int b) {
    if (index == codeArray.length) {
      byte newCodeArray[] = new byte[codeArray.length + CODEARRAYINCR];
      System.arraycopy(codeArray, 0, newCodeArray, 0, codeArray.length);
      codeArray = newCodeArray;
    }

    codeArray[index++] = (byte) b;
  }

  /**
   * Sets the 32-bit word at the given index, low byte first.
   *
   * @param index code array index.
   * @param word Data word
   */
  public final void setWord(int index, int word) {
    // Does not grow codeArray, so index through index + 3 must already lie inside it.
    int i = index;
    codeArray[i++] = (byte) (word & 0xff);
    codeArray[i++] = (byte) ((word >> 8) & 0xff);
    codeArray[i++] = (byte) ((word >> 16) & 0xff);
    codeArray[i] = (byte) ((word >> 24) & 0xff);
  }

  /**
   * Appends the given half word to the CodeStream's method body.
   *
   * @param h the data half word.
   */
  public final void appendHalfWord(int h) {
    if (index + 3 > codeArray.length) {
      byte newCodeArray[] = new byte[codeArray.length + CODEARRAYINCR];
      System.arraycopy(codeArray, 0, newCodeArray, 0, codeArray.length);
      codeArray = newCodeArray;
    }

    codeArray[index++] = (byte) (h & 0xff);
    codeArray[index++] = (byte) ((h >> 8) & 0xff);
  }

  /**
   * Appends the given word to the CodeStream's method body.
   *
   * @param w Data word
   */
  public final void appendWord(int w) {
    // Makes room before setWord, which never grows the array.
    if (index + 5 > codeArray.length) {
      byte newCodeArray[] = new byte[codeArray.length + CODEARRAYINCR];
      System.arraycopy(codeArray, 0, newCodeArray, 0, codeArray.length);
      codeArray = newCodeArray;
    }
    setWord(index, w);
    index += 4;
  }

  /**
   * Appends the given 64-bit double word to the CodeStream's method body,
   * low word first.
   *
   * @param l Data long.
   */
  public final void appendLong(long l) {
    // Low word first, with each word little-endian, so the whole long is little-endian:
    // 0x1122334455667788 appends 88 77 66 55 44 33 22 11.
    int w = (int) (l & 0xFFFFFFFFL);
    appendWord(w);
    l >>= 32;
    w = (int) (l & 0xFFFFFFFFL);
    appendWord(w);
  }

  /**
   * Appends the given float to the CodeStream's method body.
   *
   * @param f Data float.
   */
  public final void appendFloat(float f) {
    appendWord(Float.floatToIntBits(f));
  }

  /**
   * Appends the bytes of a string followed by a terminating 0.
   *
   * @param s the string.
   */
  public final void appendString(String s) {
    // getBytes uses the platform default charset, so non-ASCII text can encode differently across
    // JVMs.
    byte[] bArray = s.getBytes();

    for (int i = 0; i < bArray.length; i++) {
      appendByte(bArray[i]);
    }

    appendByte(0);
  }

  /**
   * Retrieves the word located at the given address.
   *
   * @param index code array index.
   * @return the data in the retrieved word, promoted to an int.
   */
  public final int retrieveWord(int index) {
    int result = 0;
    // This is the inverse of setWord: bytes 78 56 34 12 read back as 0x12345678. A set top bit
    // wraps into a negative int, matching what was stored.
    index += 4;

    /*
     * We go backwards, so to reverse the byte order.
     */
    for (int i = 0; i < 4; i++) {
      byte curByte = codeArray[--index];
      result =
        result * 256 + (curByte < 0 ? curByte + 256 : curByte);
    }

    return result;
  }

  /**
   * Creates and returns a CodeLabel.
   */
  public CodeLabel allocateLabel(String name, boolean isCodeRef) {
    CodeLabel l = new CodeLabel(this, name, isCodeRef);

    labelList.add(l);

    return l;
  }

  /**
   * Adds a fixup of the given type at the current index.
   *
   * @param fixupType Type of item; DATAREF is also used to indicate the
   *                       current entry refers to the constant area.
   */
  public final void addFixupHere(int fixupType) {
    // Records the current index, so call it just before appending the bytes to be patched.
    fixups.add(new Fixup(fixupType, index));
  }

  public final void addFixupHere(int fixupType, String className,
                                 int fieldNamePoolIndex)
      throws CodeGenerationException {
    // A class name gets its methodNameTable index the first time it is seen.
    int classNameIndex = getStringIndex(methodNameHash, className);

    check(fixupType == FIELDREF);

    // The pool index must fit in 16 bits and the class index in 15 bits, or they spill into the
    // neighbouring fields.
    fixupType |= (classNameIndex << 16) | fieldNamePoolIndex;

    fixups.add(new Fixup(fixupType, index));
  }

  /**
   * Allocates a label for a zero-filled word slot placed after the
   * constant table.
   */
  public final CodeLabel allocateAddrZeroSlot() {
    CodeLabel codeSlot =
      allocateLabel("intSlot:invokeInterface", false);

    addrSlots.add(codeSlot);

    return codeSlot;
  }

  public final CodeLabel allocateFloatCodeConstant(float f) {
    // Keyed by bit pattern: 0.0f and -0.0f get separate entries, while all NaNs share the
    // canonical NaN bits.
    Integer key = new Integer(Float.floatToIntBits(f));
    Object codeConstant = shortCodeConstants.get(key);
    CodeLabel result;

    if (codeConstant == null) {
      CodeConstant constant = new CodeConstant(key);
      shortCodeConstants.put(key, constant);
      result = constant.getLabel();
    } else {
      result = ((CodeConstant) codeConstant).getLabel();
    }

    return result;
  }

  public final CodeLabel allocateDoubleCodeConstant(double d) {
    // Doubles share the long table, so a double and a long with the same bits share one entry.
    return allocateLongCodeConstant(Double.doubleToLongBits(d));
  }

  public final CodeLabel allocateLongCodeConstant(long l) {
    Long key = new Long(l);
    Object codeConstant = longCodeConstants.get(key);
    CodeLabel result;

    if (codeConstant == null) {
      CodeConstant constant = new CodeConstant(key);
      longCodeConstants.put(key, constant);
      result = constant.getLabel();
    } else {
      result = ((CodeConstant) codeConstant).getLabel();
    }

    return result;
  }

  public final CodeLabel allocateFieldFixupBlockHere(String className,
      int nameIndex, boolean allowNullReturn) {
    // The key ignores allowNullReturn, so the first call for a class and index decides between
    // RESOLVEFIELDMAYBE and RESOLVEFIELD.
    String keyname = className + ';' + nameIndex;
    CodeConstant cachedVersion = (CodeConstant) longCodeConstants.get(keyname);

    if (cachedVersion == null) {
      cachedVersion = new CodeConstant(className,
                                       nameIndex,
                                       allowNullReturn ? RESOLVEFIELDMAYBE : RESOLVEFIELD
                                       );

      longCodeConstants.put(keyname, cachedVersion);
    }

    return cachedVersion.getLabel();
  }

  /**
   * If a given address doesn't exist in the constant table, this method
   * adds it. Otherwise it returns the already-assigned address.
   *
   * @param fixupType The type of fixup.
   * @param className Name of the class.
   * @param index Constant-pool index.
   * @param offset Address offset.
   * @return The address reference to a constant pool entity.
   */
  public final CodeLabel allocateAddrCodeConstant(int fixupType, String className, int index,
                                                  int offset) {
    Object key = new AddressFixup(fixupType, className, index, offset);
    CodeConstant cachedVersion = (CodeConstant) longCodeConstants.get(key);

    if (cachedVersion == null) {
      cachedVersion = new CodeConstant(key);
      longCodeConstants.put(key, cachedVersion);
    }

    return cachedVersion.getLabel();
  }

  /**
   * Adds an address without a class name to the constant table, or returns
   * the already-assigned one.
   *
   * @param fixupType The type of fixup.
   * @param offset Address offset.
   * @return The address reference to a constant pool entity.
   *
   */
  public final CodeLabel allocateAddrCodeConstant(int fixupType, int offset) {
    return allocateAddrCodeConstant(fixupType, null, 0, offset);
  }

  /**
   * Generates jump tables.
   *
   * @param fixupType The type of fixup.
   * @param labels Branch targets.
   * @param defaultLabel Default branch target.
   * @return The address reference to the table.
   *
   */
  public final CodeLabel allocateAddrCodeConstant(int fixupType,
      Label[] labels, CodeLabel defaultLabel) {
    CodeConstant cachedVersion =
      new CodeConstant(fixupType, labels, defaultLabel);

    Object obj = longCodeConstants.put(cachedVersion, cachedVersion);

    return (obj == null ? cachedVersion : (CodeConstant) obj).getLabel();
  }

  /**
   * Allocates and fills a string constant.
   *
   * @param text the string.
   * @param isCodeAddr passed on to the label of the constant.
   */
  public final CodeLabel allocateStringCodeConstant(String text, boolean isCodeAddr) {
    CodeConstant cachedVersion = new CodeConstant(text, isCodeAddr);

    Object obj = shortCodeConstants.put(cachedVersion, cachedVersion);

    return (obj == null ? cachedVersion : (CodeConstant) obj).getLabel();
  }

  /**
   * Closes the stream: appends the constant table and address slots,
   * builds the fixup and name tables and checks that no referenced
   * label is left undefined. Nothing more can be added to a closed stream.
   */
  public void close() throws CodeGenerationException {
    check(open, "Attempt to close a previously-closed CodeStream");

    // Cleared first, so close() cannot run again even if a later step throws; write() requires it
    // cleared.
    open = false;

    // pad to a multiple of 8 bytes (ensures data-alignment for longs...):
    index = (index + 7) & ~7;
    // The table starts after 8-byte padding: 13 bytes of code pad to 16, so the table starts at
    // 16.
    constantTableOffset = index; // index before appending constants
   	 	
    // first, longs (8 bytes) ...
    Enumeration e = longCodeConstants.elements();

    while (e.hasMoreElements()) {
      CodeConstant cnst = (CodeConstant) e.nextElement();
      Object item = cnst.getItem();

      // Each constant's label is placed 4 bytes past its entry, so an entry at 16 gets label 20.
      affixHere(cnst.getLabel(), 4);

      if (item instanceof Long) {
        appendLong(((Long) item).longValue());
      } else {
        ConstantTableItem cti = (ConstantTableItem) item;
        // resolve() can add fixups, method names and string constants, so the short pass,
        // fixupTable and methodNameTable must all come after this loop.
        cti.resolve();
      }
    }

    longCodeConstants = null;

    // next do words, and strings...
    Enumeration e1 = shortCodeConstants.elements();

    while (e1.hasMoreElements()) {
      CodeConstant cnst = (CodeConstant) e1.nextElement();
      Object item = cnst.getItem();

      affixHere(cnst.getLabel(), 4);

      // have to align to 4-byte (int) boundary after these!!
      if (item instanceof Integer) {
        appendWord(((Integer) item).intValue());
      } else if (item instanceof String) {
        appendString((String) item);
       	
        // Pads so the next entry starts on a 4-byte boundary: "ab" plus its NUL is 3 bytes,
        // rounded up to 4.
        index = (index + 3) & ~3;
      } else {
        throw new CodeGenerationException(
             "type err in constant tbl: " +
            item.getClass());
      }
    }

    shortCodeConstants = null;

    if (addrSlots.size() != 0) {
      int size = addrSlots.size();

      for (int i = 0; i < size; i++) {
        CodeLabel slot = (CodeLabel) addrSlots.get(i);

        affixHere(slot, 4);

        // Slots are always 4 bytes, whatever has32bitPointers says.
        appendWord(0);
      }
    }

    addrSlots = null;

    {
      int fixupTableSize = fixups.size();
      int fixupTableIndex = 0;

      fixupTable =
        new int[fixupTableSize * 2];

      if (fixupTableSize > 0) {
        for (int i = 0; i < fixups.size(); i++) {
          Fixup value = (Fixup) fixups.get(i);

          // Flattened as [type, address] pairs in the order the fixups were added.
          fixupTable[fixupTableIndex++] = value.fixupType;
          fixupTable[fixupTableIndex++] = value.fixupAddr;
        }

        fixups = null;
      }
    }

    methodNameTable = new String[methodNameHash.size()];
    e = methodNameHash.keys();

    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      Integer nameIndex = (Integer) methodNameHash.get(key);

      // Names are stored with slashes, so "java.lang.String" becomes "java/lang/String".
      methodNameTable[nameIndex.intValue()] = key.replace('.', '/');
    }

    methodNameHash = null;
    
    if (!labelList.isEmpty()) {
      boolean throwError = false;
      Enumeration labels = labelList.elements();

      while (labels.hasMoreElements()) {
        CodeLabel label = (CodeLabel) labels.nextElement();

        // Labels left here were never affixed. Only those with references are an error; unused
        // ones are ignored.
        if (label.referenceCount > 0) {
          System.out.println("WARN: undefined code label: " + label);
          throwError = true;
        }

      }

      if (throwError) {
        throw new CodeGenerationException("CodeStream: at least one undefined label!");
      }
    }
  
    labelList = null;
  }

  /**
   * Checks to see if constant fits into some number of bits...
   */
  public static boolean fitsImm8(int n) {
    // Checks the signed 8-bit range -128..127: 127 shifts to 255 and fits, while 128 shifts to 256
    // and does not.
    n += 0X80;
    return n < 256 && n > -1;
  }

  public static boolean fitsImm8Unsigned(int n) {
    return n < 256 && n > -1;
  }

  public static boolean fitsImm16(int n) {
    // Checks the signed 16-bit range -32768..32767.
    n += 32768;
    return n < 65536 && n > -1;
  }

  public static boolean fitsImm32(long n) {
    // True exactly when n fits in a Java int.
    n += 0X80000000L;
    return n < 0X100000000L && n > -1L;
  }
  
  public abstract boolean isCountingCycles();
  
  public abstract void gen_startCycleCounter(int counterID) throws CodeGenerationException;

  public abstract void gen_reportCycleCounter() throws CodeGenerationException;
  
}
