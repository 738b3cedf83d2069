/*
 * Keeps the most recent 16-bit audio bytes in a fixed array that wraps around. write appends data
 * and overwrites the oldest bytes once the array is full. read removes bytes from the front.
 * readRange copies a span without removing it, using milliseconds counted from the last reset. All
 * three share size, readPos, writePos and totalSize under the instance lock, and reset clears them
 * together.
 */
package com.solnetor.speechsdk.core;

//环形缓冲区
    public class CircularBuffer {

        public final int bytesPerMs;
        public byte[] buffer = null;
        public int maxSize = 0;
        /**
         * Bytes currently held, from 0 up to maxSize; read lowers it and write raises it.
         */
        public volatile int size = 0;
        public volatile int readPos = 0;
        public volatile int writePos = 0;
        /**
         * Count of all bytes written since the last reset. readRange uses it to turn absolute
         * millisecond offsets into array positions.
         */
        public volatile long totalSize = 0;
        public final int sampleRate;
        private static final String TAG ="CircularBuf";

    public CircularBuffer(int maxSeconds, int sampleRate) {
        this.sampleRate = sampleRate;
        // Two bytes per sample, so 16000 Hz gives 32 bytes per millisecond; maxSize is then
        // maxSeconds multiplied by that figure.
        this.bytesPerMs = (int) (((sampleRate * 16.0)) / 8000);
        maxSize = maxSeconds * bytesPerMs;
        buffer = new byte[maxSize];
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "SAMPLE_RATE = " + sampleRate + ", BYTES_PER_MS = " + bytesPerMs + ", mBufMaxSize = " + maxSize);
        }
    }

    public CircularBuffer(int maxSeconds, int sampleRate, int channal) {
          this.sampleRate = sampleRate;
        // The per-channel rate is truncated to an int before the channel multiply, so 16000 Hz
        // with 2 channels gives 64.
        this.bytesPerMs = (int) (((sampleRate * 16.0)) / 8000) * channal;
        maxSize = maxSeconds * bytesPerMs;
        buffer = new byte[maxSize];
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "SAMPLE_RATE = " + sampleRate + ", BYTES_PER_MS = " + bytesPerMs + ", mBufMaxSize = " + maxSize + ", channal = " + channal);
        }
    }
//重置缓冲区索引位置和大小
    public void reset() {
        synchronized (this) {
            size = 0;
            readPos = 0;
            writePos = 0;
            totalSize = 0;
        }
    }

    public byte[] readAll() {
        synchronized (this) {
            // Integer division drops any trailing partial millisecond, so up to bytesPerMs-1 of
            // the newest bytes may be left out.
            return readRange(0, totalSize / (long) bytesPerMs);
        }
    }

    public byte[] readRange(long beginMs, long endMs) {
        synchronized (this) {
            if (size == 0) {
                Logger2.warn(TAG, "mBufSize is 0");
                return null;
            }

            // A negative endMs skips this check and later means "up to writePos".
            if (0 <= endMs && beginMs >= endMs) {
                Logger2.error(TAG, "beginMs >= endMs");
                return null;
            }

            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "beginMs = " + beginMs + ", endMs = " + endMs);
            }

            long tmpBeginPos = beginMs * bytesPerMs;
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "before forward beginPos = " + tmpBeginPos + ", mTotalSize = " + totalSize);
            }

            if (totalSize <= tmpBeginPos) {
                Logger2.error(TAG, "mTotalSize <= beginPos");
                return null;
            }

            // If the requested start has already been overwritten, the copy starts at the oldest
            // byte still held.
            if ((totalSize - size) > tmpBeginPos) {
                Logger2.warn(TAG, "mTotalSize - mBufSize > beginPos");
                tmpBeginPos = readPos;
            }

            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "before mod beginPos = " + tmpBeginPos);
            }

            long beginPos = tmpBeginPos % maxSize;
            long endPos = writePos;
            if (0 <= endMs) {
                long tmpEndPos = endMs * bytesPerMs;
                if (totalSize - size > tmpEndPos) {
                    Logger2.error(TAG, "mTotalSize - mBufSize > tmpEndPos");
                    return null;
                }
                // An end past everything written keeps endPos at writePos rather than failing.
                if (totalSize < (endMs * bytesPerMs)) {
                    Logger2.warn(TAG, "endMs overflow");
                } else {
                    endPos = tmpEndPos % maxSize;
                }
            }

            final byte[] returnByte;

            // When beginPos equals endPos this goes to the wrap branch. For example, a full buffer
            // copies all maxSize bytes starting at beginPos.
            if (beginPos < endPos) {
                int size = (int) (endPos - beginPos);
                returnByte = new byte[size];
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, "get size = " + size);
                }
                System.arraycopy(buffer, (int) beginPos, returnByte, 0, size);
            } else {
                // Example with maxSize 1000, beginPos 800 and endPos 200: read is 200 and remain
                // is 200, giving 400 bytes.
                int read = (int) (maxSize - beginPos);
                int remain = (int) endPos;
                int size = read + remain;
                returnByte = new byte[size];
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, "get size = " + size + ", read = " + read + " , remain= " + remain);
                }
                System.arraycopy(buffer, (int) beginPos, returnByte, 0, read);
                System.arraycopy(buffer, 0, returnByte, read, remain);
            }

            return returnByte;
        }
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getSize() {
        return size;
    }

    public int getBytesPerMs() {
        return bytesPerMs;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int write(byte[] src, int size) {
        synchronized (this) {
            int byte_count = 0;
            while (size > byte_count) {
                int bufSize = 0;
                // Each pass copies either the rest of src or only up to the array end, whichever
                // is smaller, so a chunk never runs past maxSize.
                if (maxSize > writePos + size - byte_count) {
                    bufSize = size - byte_count;
                } else {
                    bufSize = maxSize - writePos;
                }

                System.arraycopy(src, byte_count, buffer, writePos, bufSize);
                byte_count += bufSize;
                writePos += bufSize;

                this.size = this.size + bufSize;

                if (maxSize < this.size) {
                    this.size = maxSize;
                }

                // 缓冲区已满时，最旧的数据被覆盖，读位置跟随写位置
                if (maxSize == this.size) {
                    readPos = writePos;
                }

                // Wrap both positions after the copy so the next pass continues at index 0.
                if (maxSize <= writePos) {
                    writePos -= maxSize;
                }
                if (maxSize <= readPos) {
                    readPos -= maxSize;
                }
            }

            // Counts the full input even when older bytes were overwritten. The method returns 0
            // in every case.
            totalSize += (long) size;
            return 0;
        }
    }

//读取指定大小的数据，并清空其中读取到的数据。
    public byte[] read(int size) {
        synchronized (this) {
            if (this.size == 0) {
                Logger2.warn(TAG, "mBufSize is 0");
                return null;
            }
            // 数据量不足时最多返回已有数据量
            if (this.size < size) {
                Logger2.warn(TAG, "poll mBufSize < size");
                size = this.size;
            }
            byte[] returnByte = new byte[size];

            // When readPos+size equals maxSize, the else branch runs with remain 0, which resets
            // readPos to 0.
            if (maxSize > readPos + size) {
                System.arraycopy(buffer, readPos, returnByte, 0, size);
                readPos += size;
            } else {
                int read = maxSize - readPos;
                System.arraycopy(buffer, readPos, returnByte, 0, read);
                int remain = size - read;
                System.arraycopy(buffer, 0, returnByte, read, remain);
                readPos = remain;
            }
            // The bytes are consumed, so a later read or write sees the space freed.
            this.size = this.size - size;
            return returnByte;
        }
    }




}
