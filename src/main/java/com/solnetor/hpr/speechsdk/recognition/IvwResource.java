/*
 * Indexes the files packed inside resource groups and serves reads from them. open allocates a
 * reusable 1024-byte buffer. loadGroups calls prepare and then loadGroup on each group: loadGroup
 * checks a fixed header block, reads the entry table and adds a ResItem per entry with its data
 * offset and owning group. readFile then looks an item up by its id and seeks into that group's
 * reader.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IvwResource extends AitalkModel {

	public ArrayList<ResItem> fileItems;
	public byte []buffer;

	@Override
	public int open(String dir) {
		// Any nonzero result from the parent becomes 25107.
		if(super.open(dir) != 0)
			return 25107;
		buffer = new byte[1024];
		return 0;
	}

	public void setSource(String source) {}

	@Override
	public int loadGroups() throws IOException {
		prepare();
		fileItems = new ArrayList<ResItem>();
		for (ResGroup g : groups) {
			int ret = loadGroup(g);
			// Stops at the first failing group; items already added stay in fileItems.
			if (ret != 0) return ret;
		}
		return 0;
	}

	public final int loadGroup(ResGroup g) throws IOException {
		if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug("IvwRes", "initResGroup | path = " + g.path);
		
		if (!TextUtils.isEmpty(g.path))
			g.reader = new ResFile(g.path, "r");
		else
			g.reader = new ResFile(g.cache);
		g.reader.seek(g.offset);
		byte[] readTestHead = new byte[ResGroup.tableBytes.length];
		g.reader.readBytes(readTestHead, 0, ResGroup.tableBytes.length);
		if (!Arrays.equals(ResGroup.tableBytes, readTestHead)) {
			SpeechLog.error("IvwRes", "auth header check fail");
			return 1001;
		}
		// After the check block, the layout at byte 256 is: header size, a reserved int, file
		// count, an 8-byte version, then per file a 60-byte name and an int length.
		g.reader.seek(g.offset + 256L);
		int headSize = readInt(g.reader);
		//保留字段
		readInt(g.reader);
		if (3 >= SpeechLog.getLogLevel())
			SpeechLog.debug("IvwRes", "headSize = " + headSize);
		int fileCount = readInt(g.reader);
		if (3 >= SpeechLog.getLogLevel())
			SpeechLog.debug("IvwRes", "fileCount = " + fileCount);
		if (64 < fileCount) {
			SpeechLog.error("IvwRes", "MAX_FILE_COUNT = 64, fileCount = " + fileCount);
			return 1001;
		}
		byte[] dst = new byte[8];
		g.reader.readFully(dst);
		String version = new String(dst).trim();
		if (3 >= SpeechLog.getLogLevel())
			SpeechLog.debug("IvwRes", "version = " + version);
		// Data starts after the header: headSize 100 puts the first item at 100 + 256 + 8 = 364
		// from the group offset, and each later item follows the previous item's length.
		int baseOffset = headSize + 256 + 4 + 4;
		for (int i = 0; i < fileCount; i++) {
			byte[] dstName = new byte[60];
			g.reader.readBytes(dstName, 0, 60);
			ResItem item = new ResItem();
			item.name = new String(dstName).trim();
			item.length = readInt(g.reader);
			item.baseOffset = baseOffset;
			// Ids start at 1 and keep counting across groups in load order.
			item.id = fileItems.size() + 1;
			item.groupIndex = g.index;
			baseOffset += item.length;
			if (3 >= SpeechLog.getLogLevel())
				SpeechLog.debug("IvwRes", "itemName name = " + item.name
						+ ",itemLen = " + item.length + ",baseOffset = " + item.baseOffset);
			fileItems.add(item);
		}
		return 0;
	}

	public List<ResItem> getFileItems() {
		return fileItems;
	}

	public byte[] readFile(int item, int pos, int length) throws IOException {
		byte[] dst;
		// A 1024-byte request reuses the shared buffer, so the next such call overwrites the array
		// returned; other sizes get a new array.
		if (length == 1024) {
			dst = buffer;
		} else {
			dst = new byte[length];
		}
		// Ids are 1-based, hence the minus one.
		ResItem i = fileItems.get(item - 1);
		if (i == null)
		{
			SpeechLog.error("IvwRes", "readFile item is null");
			throw new FileNotFoundException();
		}
		long offset = i.baseOffset + pos;
		ResGroup g = groups[i.groupIndex];
		ResFile f = g.reader;
		if (f == null) 
		{
			SpeechLog.error("IvwRes", "readFile file is null");
			throw new IOException();
		}

		// The absolute position is group offset plus item baseOffset plus pos.
		f.seek(offset + g.offset);
		f.readFully(dst);

		return dst;
	}

}
