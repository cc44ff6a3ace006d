/*
 * Wraps a BigMap1 as a Map and logs each supported call as one line "FUNCTION,id,hash,size" in a
 * .txt file under the map's save path, so the same call sequence can be run again later. Each
 * wrapped call runs the same three steps: record builds the line and starts the timer, the call is
 * passed to the wrapped map, and writeRecord adds the elapsed time, writes the line and counts it.
 * endRecord must come after the last call, because it writes the map settings, the call count and
 * the total time to a .ini file. play reads that .ini file, builds a fresh map of the recorded
 * class, and replays the log against it using byte arrays of the recorded sizes.
 */
package com.lanreren.util.collection;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Record and replay on {@link BigMap1}
 *
 * @param <K>
 *          Key
 * @param <V>
 *          Value
 */
public class BigMapRecorder<K, V> implements Iterable<K>, Map<K, V>
{
  private BigMap1<K, V>         map;

  private PrintWriter           writer;
  /**
   * Gives each distinct key, matched by equals/hashCode, a sequential id from nextId, so repeated
   * use of a key is visible in the log. For example put(a), put(b), get(a) log the ids 0, 1, 0.
   */
  private HashMap<K, Integer>   keyIds;

  private int                   nextId;

  /**
   * Holds the pending log line between record and writeRecord, so the two calls must stay paired
   * around exactly one delegated call.
   */
  private StringBuilder         line;

  /**
   * Set at the end of record, so executionNanos counts only the delegated map call and not the
   * time spent building the log line.
   */
  private long                  startNanos;

  private Properties            properties;
  private int                   instructionCount;
  private long                  executionNanos;

  // a protected enum
  protected enum FUNCTION
  {
    /**
     * name() writes these constants into the log and valueOf parses them back, so renaming one
     * makes older logs unreadable.
     */
    GET, CLEAR, CONTAINSKEY, FLUSH, ISEMPTY, ITERATOR, PUT, REMOVE, SIZE
    // functions in the Map interface that we don't support: containsValue,
    // entrySet, keySet, putAll, values.
  }

  static final class RecordKey implements Serializable
  {
    RecordKey(int id, int hash)
    {
    }
  }

  static final class Instruction
  {
    private FUNCTION function;
    private RecordKey key;
    private int       size;

    Instruction(String line)
    {
      // The limit -1 keeps trailing empty fields, so a line like "CLEAR,,," still splits into four
      // elements.
      String[] x = line.split(",", -1);
      this.function = FUNCTION.valueOf(x[0]);
      int id;
      int hash;
      // An empty field was written for a null key and is read back as -1.
      if (x[1].length() > 0)
      {
        id = Integer.parseInt(x[1]);
      } else
      {
        id = -1;
      }
      if (x[2].length() > 0)
      {
        hash = Integer.parseInt(x[2]);
      } else
      {
        hash = -1;
      }
      if (x.length >= 4 && x[3].length() > 0)
      {
        this.size = Integer.parseInt(x[3]);
      } else
      {
        this.size = -1;
      }
      key = new RecordKey(id, hash);
    }

    /**
     * Return values are thrown away, because the replay only repeats the calls against the
     * emulator.
     */
    public final void execute(BigMap1<RecordKey, byte[]> m) throws IOException
    {
      switch (function)
      {
      case CLEAR:
        m.clear();
        return;
      case CONTAINSKEY:
        m.containsKey(key);
        return;
      case FLUSH:
        m.flush();
        return;
      case GET:
        m.get(key);
        return;
      case ISEMPTY:
        m.isEmpty();
        return;
      case ITERATOR:
        m.iterator();
        return;
      case PUT:
        // The recorded value is replaced by a zero-filled array of its serialized length, so the
        // replay stores data of the same size.
        m.put(key, new byte[size]);
        return;
      case REMOVE:
        m.remove(key);
        return;
      case SIZE:
        m.size();
        return;
      default:
        throw new IllegalStateException();
      }
    }
  }

  // constructor
  public BigMapRecorder(BigMap1<K, V> bigMap1a) throws IOException
  {
    File myFile;
    this.map = bigMap1a;
    myFile = new File(map.getSavePath(), this.getClass().getName() + ".txt");
    // Throws if an old log from an earlier run can't be removed, so the log never mixes two
    // recordings.
    if (myFile.exists() && !myFile.delete())
      throw new IOException("Unable to delete " + myFile);
    writer = new PrintWriter(new BufferedWriter(new FileWriter(myFile)), true);
    keyIds = new HashMap<K, Integer>();
    nextId = 0;
    line = new StringBuilder();
    instructionCount = 0;
    properties = new Properties();
    // These settings are what play needs to rebuild an equivalent map, so any new field that
    // setParam uses must be saved here as well.
    properties.setProperty("class_name", map.getClass().getName());
    properties.setProperty("memory_max", Integer.toString(map.getMemoryMax()));
    properties.setProperty("block_size", Integer.toString(map.getBlockSize()));
    properties.setProperty("id", map.getId());
  }

  @Override
  public final Iterator<K> iterator()
  {
    // If the delegated call throws, writeRecord is skipped, so failed calls are neither logged nor
    // counted.
    record(FUNCTION.ITERATOR, null, null);
    Iterator<K> result = map.iterator();
    writeRecord();
    return result;
  }

  @Override
  public final void clear()
  {
    record(FUNCTION.CLEAR, null, null);
    map.clear();
    writeRecord();
  }

  @Override
  public final boolean containsKey(Object arg0)
  {
    // This unchecked cast is erased at runtime, so a key of the wrong type is only matched in
    // keyIds by equals.
    record(FUNCTION.CONTAINSKEY, (K) arg0, null);
    boolean result = map.containsKey(arg0);
    writeRecord();
    return result;
  }

  @Override
  public final boolean containsValue(Object arg0)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public final Set<java.util.Map.Entry<K, V>> entrySet()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public final V get(Object arg0)
  {
    record(FUNCTION.GET, (K) arg0, null);
    V result = map.get(arg0);
    writeRecord();
    return result;
  }

  @Override
  public final boolean isEmpty()
  {
    record(FUNCTION.ISEMPTY, null, null);
    boolean result = map.isEmpty();
    writeRecord();
    return result;
  }

  @Override
  public final Set<K> keySet()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public final V put(K arg0, V arg1)
  {
    record(FUNCTION.PUT, arg0, arg1);
    V result = map.put(arg0, arg1);
    writeRecord();
    return result;
  }

  @Override
  public final void putAll(Map<? extends K, ? extends V> arg0)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public final V remove(Object arg0)
  {
    record(FUNCTION.REMOVE, (K) arg0, null);
    V result = map.remove(arg0);
    writeRecord();
    return result;
  }

  @Override
  public final int size()
  {
    record(FUNCTION.SIZE, null, null);
    int result = map.size();
    writeRecord();
    return result;
  }

  @Override
  public final Collection<V> values()
  {
    throw new UnsupportedOperationException();
  }

  public final void flush() throws IOException
  {
    record(FUNCTION.FLUSH, null, null);
    map.flush();
    writeRecord();
  }

  /**
   * IOException can only come from serialize, for example when the value isn't Serializable, and
   * it is passed on as a RuntimeException.
   */
  private void record(FUNCTION function, K key, V value)
  {
    try
    {
      line.setLength(0);
      line.append(function.name());

      // instruction
      line.append(",");

      // id
      int id;
      if (key != null)
      {
        if (keyIds.containsKey(key))
        {
          id = keyIds.get(key);
        } else
        {
          id = nextId++;
          keyIds.put(key, id);
        }
        line.append(id);
      }

      // hash
      line.append(",");
      if (key != null)
      {
        line.append(key.hashCode());
      }

      // size
      line.append(",");
      // A value is measured by its Java-serialized length, stream header included. A call with a
      // key and no value records 4. A call with no key records nothing.
      if (value != null)
      {
        // value
        line.append(serialize(value).length);
      } else
      {
        if (key != null)
        {
          // presume 4 bytes for hashcode
          line.append(4);
        }
      }

      line.append('\n');

      startNanos = System.nanoTime();

    } catch (IOException ex)
    {
      ex.printStackTrace();
      throw new RuntimeException(ex);
    }

  }

  private void writeRecord()
  {
    // Once endRecord has run, line and writer are null, so any further wrapped call fails here or
    // in record.
    executionNanos += System.nanoTime() - startNanos;
    writer.write(line.toString());
    this.instructionCount++;
  }

  public final void endRecord() throws IOException
  {
    properties.setProperty("instruction_counter", Integer.toString(instructionCount));
    // Converts nanoseconds to seconds. For example, 2,500,000,000 ns is stored as "2.5 sec".
    properties.setProperty("execution_time", Float.toString(executionNanos / 1000000000f) + " sec");

    File file = new File(map.getSavePath(), this.getClass().getName() + ".ini");
    FileOutputStream fos = new FileOutputStream(file);
    properties.store(fos, this.getClass().getName() + " Dump Setting File");
    fos.close();

    writer.close();

    // help GC
    line = null;
    nextId = 0;
    keyIds = null;
    writer = null;
  }

  private static byte[] serialize(Object obj) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ObjectOutputStream os = new ObjectOutputStream(out);
    os.writeObject(obj);
    os.close();
    byte[] result = out.toByteArray();
    return result;
  }

  public final void play() throws Exception
  {
    Instruction[] instructions;
    BigMap1<RecordKey, byte[]> emulator;
    properties = new Properties();
    // Needs the .ini file from endRecord. Both properties and instructionCount are replaced by the
    // loaded values.
    File file = new File(map.getSavePath(), this.getClass().getName() + ".ini");
    FileInputStream fis = new FileInputStream(file);
    properties.load(fis);
    fis.close();
    String classname = properties.getProperty("class_name");
    // Needs the recorded class to have a public no-arg constructor.
    emulator = (BigMap1<RecordKey, byte[]>) Class.forName(classname).getDeclaredConstructor().newInstance();
    int memory_max = Integer.parseInt(properties.getProperty("memory_max"));
    emulator.setParam(Integer.parseInt(properties.getProperty("block_size")), memory_max, properties.getProperty("id"),
        map.getSavePath());
    // The replay starts from an empty map, whatever data the reused save path and id may already
    // hold.
    emulator.clear();
    File myFile = new File(map.getSavePath(), this.getClass().getName() + ".txt");
    LineNumberReader reader = new LineNumberReader(new FileReader(myFile));
    this.instructionCount = Integer.parseInt(properties.getProperty("instruction_counter"));
    instructions = new Instruction[this.instructionCount];
    // Reads exactly instruction_counter lines and parses all of them before the first one runs.
    for (int i = 0; i < instructionCount; i++)
    {
      String line = reader.readLine();
      assert line != null;
      instructions[i] = new Instruction(line);
    }

    for (int i = 0; i < instructionCount; i++)
    {
      instructions[i].execute(emulator);
    }

    reader.close();
  }

}
