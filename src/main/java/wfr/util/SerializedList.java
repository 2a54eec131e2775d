/*
 * Stores list elements on disk: index i is a subfolder of folder named with at least five digits
 * (7 becomes "00007"), holding one file named by the element's GUID that contains the
 * Java-serialized object. Size is the number of entries in folder, so every entry there counts as
 * an element. get deserializes on demand and caches the last element read, and every mutation
 * clears that cache. Inserting and removing shift later elements by renaming their folders, which
 * keeps the indexes contiguous. Elements are cast to GUIDInterface, so they must implement it.
 */
package wfr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SerializedList<E> implements List<E>, Serializable {

  private static final long serialVersionUID = 24543054048325854L;

  /**
   * Single-entry read cache; lastIndex -1 marks it empty.
   */
  private E   lastObject;

  private int lastIndex = -1;

  private File folder;

  public ListIterator<E> listIterator() {
    return null;
  }

  @SuppressWarnings("unchecked")
  public boolean add(E object) {
    // Appends at index size(), the next unused folder number.
    return addFile(object, size());
  }

  public boolean contains(Object object) {
    return indexOf(object) != -1;
  }

  public boolean isEmpty() {
    return size() == 0;
  }

  public boolean containsAll(Collection<?> c) {
    return false;
  }

  /**
   * getIndexFolder never returns null, so this reports true even if a delete fails; the element
   * file is deleted first because File.delete does not remove a non-empty folder.
   */
  private boolean removeFile(int index) {
    lastIndex = -1;
    File file;
    if ((file = getIndexFile(index)) != null) {
      file.delete();
    }
    File indexFolder;
    if ((indexFolder = getIndexFolder(index)) != null) {
      indexFolder.delete();
      return true;
    }
    return false;
  }

  private File getIndexFolder(int index) {
    return new File(folder.getAbsolutePath() + File.separatorChar + formatIndex(index));
  }

  public Iterator<E> iterator() {
    return null;
  }

  public Object[] toArray() {
    return null;
  }

  /**
   * Example: with folders 00000, 00001 and 00002, removing 1 leaves 00000 and 00002 after sorting;
   * the loop starts at position 1 and renames 00002 to 00001. A negative index, such as -1 from
   * indexOf, does nothing.
   */
  public E remove(int index) {
    if (index >= 0) {
      if (removeFile(index)) {
        lastIndex = -1;
        File files[] = folder.listFiles();
        // listFiles has no guaranteed order, so the names are sorted numerically before positions
        // are used as indexes.
        Arrays.sort(files, Comparator.comparingInt(f -> Integer.parseInt(f.getName())));
        if (index < size()) {
          File file;
          for (int i = index; i < files.length; i++) {
            file = new File(files[i].getParent() + File.separatorChar + formatIndex(Integer.parseInt(files[i].getName()) - 1));
            files[i].renameTo(file);
          }
        }
      }
    }
    return null;
  }

  public int size() {
    // list() returns null if the folder is missing or unreadable, which counts as empty.
    return folder.list() != null ? folder.list().length : 0;
  }

  /**
   * lastIndex is set before reading, so a failed or empty read caches null for that index until
   * the next mutation.
   */
  private E getFile(int index) {
    if (index == lastIndex) {
      return lastObject;
    } else {
      lastIndex = index;
    }
    FileInputStream stream = null;
    Object object = null;
    try {
      File file;
      if ((file = getIndexFile(index)) != null) {
        stream = new FileInputStream(file);
        ObjectInputStream in = null;
        try {
          in = new ObjectInputStream(stream);
          object = in.readObject();
          lastObject = (E) object;
          return (E) object;
        } finally {
          if (in != null) {
            in.close();
          }
          if (stream != null) {
            stream.close();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    lastObject = null;
    return null;
  }

  /**
   * Grouping size 0 stops separators from being inserted; larger numbers simply get more digits,
   * for example 123456 becomes "123456", and numeric parsing still orders them correctly.
   */
  private static String formatIndex(int index) {
    DecimalFormat format = new DecimalFormat();
    format.setGroupingSize(0);
    format.setMinimumIntegerDigits(5);
    return format.format(index);
  }

  public ListIterator<E> listIterator(int index) {
    return null;
  }

  public List<E> subList(int fromIndex, int toIndex) {
    return null;
  }

  public boolean addAll(Collection<? extends E> c) {
    return false;
  }

  public E get(int index) {
    return getFile(index);
  }

  public boolean addAll(int index, Collection<? extends E> c) {
    return false;
  }

  public boolean retainAll(Collection<?> c) {
    return false;
  }

  public SerializedList(File folder) {
    this.folder = folder;
    if (!folder.exists()) {
      folder.mkdirs();
    }
  }

  public boolean removeAll(Collection<?> c) {
    return false;
  }

  /**
   * Compares GUIDs with the file names on disk, so no object is deserialized.
   */
  public int indexOf(Object object) {
    int size = size();
    for (int i = 0; i < size; i++) {
      if (getIndexFile(i).getName().equals(((GUIDInterface) object).getGUID())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns null when the index folder is missing or empty.
   */
  private File getIndexFile(int index) {
    File indexFolder = getIndexFolder(index);
    File files[] = indexFolder.listFiles();
    if (files != null && files.length > 0) {
      return files[0];
    }
    return null;
  }

  public boolean remove(Object object) {
    return remove(indexOf(object)) != null;
  }

  public <T> T[] toArray(T[] a) {
    return null;
  }

  /**
   * On any exception the stack trace is printed, the partly written entry is removed and false is
   * returned.
   */
  private boolean addFile(final Object object, int index) {
    lastIndex = -1;
    File dir;
    try {
      if (!(dir = getIndexFolder(index)).exists()) {
        dir.mkdirs();
      }
      File file = new File(dir.getAbsolutePath() + File.separatorChar + ((GUIDInterface) object).getGUID());
      FileOutputStream fileOutputStream = new FileOutputStream(file);
      ObjectOutputStream out = null;
      try {
        out = new ObjectOutputStream(fileOutputStream);
        out.writeObject(object);
      } finally {
        if (out != null) {
          out.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      removeFile(index);
      return false;
    }
    return true;
  }

  /**
   * Renames run from the highest index down, so no rename targets a name still in use. Example:
   * with 00000 and 00001, inserting at 1 moves 00001 to 00002, and addFile then writes into 00001.
   */
  public void add(int index, E element) {
    File files[] = folder.listFiles();
    Arrays.sort(files, Comparator.comparingInt(f -> Integer.parseInt(f.getName())));
    for (int i = files.length - 1; i >= index; i--) {
      File file = new File(files[i].getParent() + File.separatorChar + formatIndex(Integer.parseInt(files[i].getName()) + 1));
      files[i].renameTo(file);
    }
    addFile(element, index);
  }

  public int lastIndexOf(Object o) {
    return -1;
  }

  public E set(int index, E element) {
    return null;
  }

  /**
   * Removing from the last index down means remove never has folders to shift.
   */
  public void clear() {
    int last = size() - 1;
    for (int i = last; i >= 0; i--) {
      remove(i);
    }
  }

}
