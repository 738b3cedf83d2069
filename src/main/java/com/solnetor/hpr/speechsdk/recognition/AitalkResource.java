/*
 * Indexes a packed resource file made of groups and serves byte ranges of the items inside it.
 * loadGroups opens each group's file, checks its header block and an optional version, then reads
 * a table of named items whose lengths give consecutive offsets. Items of all groups go into one
 * list with 1-based ids. readFile turns an id and an offset inside that item into a seek in the
 * group's file, decoding the bytes when decryption is on.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AitalkResource
  extends AitalkModel
{
  /**
   * Items of every group in load order; an item's id is its index here plus one.
   */
  public ArrayList<ResItem> items;
  /**
   * Allocated by setResInfo and handed out by readFile for 1024-byte requests.
   */
  public byte[] buffer;
  public String checkVersion = null;
  public boolean decryptEnabled = false;
  
  @Override
  public int loadGroups()
    throws IOException
  {
    prepare();
    // A fresh list on each call restarts ids at 1.
    this.items = new ArrayList<>();
    ResGroup[] groups = this.groups;
    for (ResGroup group : groups)
    {
      // The first non-zero status (1001 or 1002) stops loading; items of groups already read stay
      // listed.
      int status = initResGroup(group);
      if (status != 0) {
        return status;
      }
    }
    return 0;
  }
  
  @Override
  public int setResInfo(String resInfo)
  {
    int status = super.setResInfo(resInfo);
    if (3 >= SpeechLog.getLogLevel()) {
      SpeechLog.debug("AitalkRes", "setResInfo | status: " + status + ", mResGroups.length: " + this.groups.length);
    }
    if (status != 0) {
      // Any base-class failure is reported as this single code.
      return 23107;
    }
    this.buffer = new byte[1024];
    return 0;
  }
  
  public ResGroup[] getResGroups()
  {
    return this.groups;
  }
  
  public ArrayList<ResItem> getItems()
  {
    return this.items;
  }
  
  public final int initResGroup(ResGroup group)
    throws IOException
  {
    if (3 >= SpeechLog.getLogLevel()) {
      SpeechLog.debug("AitalkRes", "initResGroup| file:" + group.path);
    }
    // The reader stays open in the group and serves every later readFile.
    group.reader = new ResFile(group.path, "r");
    group.reader.seek(group.offset);
    int headerLength = ResGroup.tableBytes.length;
    byte[] header = new byte[headerLength];
    group.reader.readBytes(header, 0, headerLength);
    if (!Arrays.equals(ResGroup.tableBytes, header))
    {
      SpeechLog.error("AitalkRes", "auth header check fail");
      return 1001;
    }
    // Past the 256-byte block come the head size, an ignored int, the item count and an 8-byte
    // version.
    group.reader.seek(group.offset + 256L);
    int headSize = readInt(group.reader);
    readInt(group.reader);
    if (3 >= SpeechLog.getLogLevel()) {
      SpeechLog.debug("AitalkRes", "headSize = " + headSize);
    }
    int fileCount = readInt(group.reader);
    if (3 >= SpeechLog.getLogLevel()) {
      SpeechLog.debug("AitalkRes", "fileCount = " + fileCount);
    }
    byte[] versionBytes = new byte[8];
    group.reader.readFully(versionBytes);
    String version = new String(versionBytes).trim();
    if (3 >= SpeechLog.getLogLevel()) {
      SpeechLog.debug("AitalkRes", "version = " + version);
    }
    if ((!TextUtils.isEmpty(this.checkVersion)) && (!this.checkVersion.equals(version)))
    {
      SpeechLog.error("AitalkRes", "check version fail, CheckVersion = " + this.checkVersion);
      return 1002;
    }
    // Item data starts after the 256-byte auth block, the head and two int fields
    headSize += 256;
    // Example: headSize 100 becomes 356, so the first item starts at 364; an item of length 50
    // puts the next one at 414.
    int offset = headSize + 4 + 4;
    for (int i = 0; i < fileCount; i++)
    {
      byte[] nameBytes = new byte[60];
      group.reader.readBytes(nameBytes, 0, 60);
      ResItem item = new ResItem();
      item.name = new String(nameBytes).trim();
      item.length = readInt(group.reader);
      item.baseOffset = offset;
      // Ids continue across groups: after 3 items from group 0, group 1's first item gets id 4.
      item.id = (this.items.size() + 1);
      item.groupIndex = group.index;
      offset += item.length;
      if (3 >= SpeechLog.getLogLevel()) {
        SpeechLog.debug("AitalkRes", "itemName name = " + item.name + ",itemLen = " + item.length + ",baseOffset = " + item.baseOffset);
      }
      this.items.add(item);
    }
    return 0;
  }
  
  public byte[] readFile(int itemId, int offset, int length)
    throws IOException
  {
    byte[] data;
    // Requests of the standard block size reuse the shared buffer
    if (length == 1024) {
      // The next 1024-byte read overwrites this array, so callers must use or copy it first.
      data = this.buffer;
    } else {
      data = new byte[length];
    }
    ResItem item = this.items.get(itemId - 1);
    if (item == null)
    {
      SpeechLog.error("AitalkRes", "readFile item is null");
      throw new FileNotFoundException();
    }
    // Example: baseOffset 364, offset 24 and group offset 1000 seek to 1388.
    long position = item.baseOffset + offset;
    ResGroup group = this.groups[item.groupIndex];
    ResFile file = group.reader;
    if (file == null)
    {
      SpeechLog.error("AitalkRes", "readFile file is null");
      throw new IOException();
    }
    file.seek(position + group.offset);
    file.readFully(data);
    if (this.decryptEnabled) {
      // Decoding works in place on the array that is returned.
      decode(data);
    }
    return data;
  }
  
  public void setCheckVersion(String checkVersion)
  {
    this.checkVersion = checkVersion;
  }
  
  public int setResInfoWithDecrypt(String resInfo, boolean decryptEnabled)
  {
    this.decryptEnabled = decryptEnabled;
    return setResInfo(resInfo);
  }
}
