/*
 * Keeps the most recent audio in a fixed-size ring of bytes whose size comes from a duration and a
 * sample rate. write appends and, once the ring is full, overwrites the oldest bytes; read
 * consumes from readPos. readRange and readAll copy by absolute millisecond position and do not
 * move readPos. totalSize counts the bytes written since reset, so an absolute byte offset taken
 * modulo capacity gives a buffer index, and totalSize - validSize is the absolute offset of
 * readPos. Methods that touch several fields hold the instance lock.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class AudioSink4 {

    public byte[] buffer = null;       //音频缓存
    public int capacity = 0;            //最大长度 字节为单位
    /**
     * Unread bytes in the ring, from 0 up to capacity.
     */
    public volatile int validSize = 0;     //当前缓存中的有效数据
    public volatile int readPos = 0;       //当前缓存读指针
    public volatile int writePos = 0;      //当前的写指针
    /**
     * Bytes written since the last reset, including overwritten ones; it is the absolute offset of
     * writePos.
     */
    public volatile long totalSize = 0;     //总共写入了的数据  字节为单位

    public final int sampleRate;     //采样率
    public final int bytesPerMs;     //每毫秒字节数



    public AudioSink4(int durationInMs, int sampleRate)
    {
        this.sampleRate = sampleRate;
        // This assumes 16-bit samples: sampleRate*16/8000 is sampleRate*2/1000. 16000 Hz gives 32
        // bytes per ms, so a 10000 ms ring holds 320000 bytes. The int cast drops fractions, so
        // 11025 Hz gives 22.
        bytesPerMs = (int)(sampleRate * 16.0 / 8000);            //建立比特 字节级  一个采样率对应16比特位 1000毫秒 除以8 得到字节数目
        capacity = durationInMs * bytesPerMs;                       //最大长度
        buffer = new byte[capacity];

        if( 3 >= SpeechLog.getLogLevel() )
        {
            SpeechLog.debug("CircularBuf", "SAMPLE_RATE = " + sampleRate + ", BYTES_PER_MS = " + bytesPerMs +
                    ", mBufMaxSize = " + capacity);
        }
    }

    //重置
    public void reset() {
        synchronized (this) {
            validSize = 0;
            readPos = 0;
            writePos = 0;
            totalSize = 0;
        }
    }

    //写数据到缓存中去
    public int write(byte[] data, int length) {
            synchronized (this) {
                for(int pos = 0; pos < length;) {
                    int writeLen;
                    // A chunk stops at the end of the array. With capacity 10, writePos 8 and
                    // length 5, the first pass copies 2 bytes and writePos wraps to 0; the second
                    // pass copies 3 bytes and leaves writePos at 3.
                    if(capacity > writePos + length - pos) {
                        writeLen = length - pos;
                    } else {
                        writeLen = capacity - writePos;
                    }

                    System.arraycopy(data, pos, buffer, writePos, writeLen);
                    pos += writeLen;
                    writePos += writeLen;
                    validSize += writeLen;
                    if(capacity < validSize) {
                        validSize = capacity;
                    }

                    // Once the ring is full the oldest byte sits at writePos, so readPos moves
                    // there and any unread data that was overwritten is dropped.
                    if(capacity == validSize) {
                        readPos = writePos;
                    }

                    if(capacity <= writePos) {
                        writePos -= capacity;
                    }

                    // readPos may have just been set to capacity in the step above, so it wraps
                    // the same way writePos does.
                    if(capacity <= readPos) {
                        readPos -= capacity;
                    }
                }

                totalSize += length;
            }

            return 0;
    }

    //从缓存中读取数据
    public byte[] read(int size) {

        synchronized (this) {
            // An empty ring gives null; a request larger than validSize is cut down to validSize.
            if (0 == validSize) {
                SpeechLog.warn("CircularBuf", "mBufSize is 0");
                return null;
            } else {
                if (validSize < size) {
                    SpeechLog.warn("CircularBuf", "poll mBufSize < size");
                    size = validSize;
                }

                byte[] data = new byte[size];
                // Example with capacity 10, readPos 7 and size 5: bytes 7..9 are copied, then
                // 0..1, and readPos ends at 2. A read that ends exactly at capacity also takes the
                // second branch, with remainLen 0, so readPos wraps to 0.
                if (capacity > readPos + size) {
                    System.arraycopy(buffer, readPos, data, 0, size);
                    readPos += size;
                } else {
                    int readLen = capacity - readPos;
                    System.arraycopy(buffer, readPos, data, 0, readLen);
                    int remainLen = size - readLen;
                    System.arraycopy(buffer, 0, data, readLen, remainLen);
                    readPos = remainLen;
                }

                validSize -= size;
                return data;
            }
        }
    }

    //按照范围读取数据 长度 起始点（单位毫秒） 结束点 (单位毫秒)
    public byte[] readRange(long startMs, long endMs)
    {
        synchronized (this)
        {
            if(validSize == 0)
            {
                SpeechLog.warn("CircularBuf", "mBufSize is 0");
                return null;
            }
            else
            {
                // A negative endMs means read up to writePos; otherwise the range must not be
                // empty.
                if(0 <= endMs && startMs >= endMs)
                {
                    SpeechLog.error("CircularBuf", "beginMs >= endMs");
                    return null;
                }

                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("CircularBuf", "beginMs = " + startMs + ", endMs = " + endMs);
                }

                long tmpBeginPos = startMs * bytesPerMs;
                byte[] data = null;
                if (3 >= SpeechLog.getLogLevel() ) {
                    SpeechLog.debug("CircularBuf", "before forward beginPos = " + tmpBeginPos + ", mTotalSize = " + totalSize);
                }

                if (totalSize <= tmpBeginPos)
                {
                    SpeechLog.error("CircularBuf", "mTotalSize <= beginPos");
                    return null;
                }

                // A begin older than the oldest unread byte moves to readPos, so consumed or
                // overwritten audio is never returned.
                if(totalSize - validSize > tmpBeginPos)
                {
                    SpeechLog.warn("CircularBuf", "mTotalSize - mBufSize > beginPos");
                    tmpBeginPos = readPos;
                }

                if (3 >= SpeechLog.getLogLevel() ) {
                    SpeechLog.debug("CircularBuf", "before mod beginPos = " + tmpBeginPos);
                }

                // writePos equals totalSize % capacity because writing starts at index 0 after
                // reset, so the same modulo turns any absolute offset into an index.
                tmpBeginPos = tmpBeginPos % capacity;
                long tmpEndPos = writePos;

                if(0 <= endMs)
                {
                    long endPos = endMs * bytesPerMs;
                    // An end before the unread window fails. An end past totalSize falls back to
                    // writePos.
                    if (totalSize - validSize > endPos )
                    {
                        SpeechLog.error("CircularBuf", "mTotalSize - mBufSize > tmpEndPos");
                        return null;
                    }

                    if(totalSize < endPos)
                    {
                        SpeechLog.warn("CircularBuf", "endMs overflow");
                    }
                    else
                    {
                        tmpEndPos = endPos % capacity;
                    }
                }

                // Equal begin and end indices take the wrap branch and return capacity bytes. With
                // capacity 10, begin 2 and end 6 copy 4 bytes; begin 7 and end 3 copy 3 bytes and
                // then 3 more.
                if(tmpBeginPos < tmpEndPos)
                {
                    int readLen = (int)(tmpEndPos - tmpBeginPos);
                    data = new byte[readLen];
                    if( 3 >= SpeechLog.getLogLevel() ) {
                        SpeechLog.debug("CircularBuf", "get size = " + readLen);
                    }
                    System.arraycopy(buffer, (int)tmpBeginPos, data, 0, readLen);
                }
                else
                {
                    int readLen = (int)(capacity - tmpBeginPos);
                    int remainLen = (int)tmpEndPos;
                    int totalLen = readLen + remainLen;

                    data = new byte[totalLen];
                    if( 3 >= SpeechLog.getLogLevel() ) {
                        SpeechLog.debug("CircularBuf", "get size = " + totalLen + ", read = " + readLen + " , remain= " + remainLen);
                    }

                    System.arraycopy(buffer, (int)tmpBeginPos, data, 0, readLen);
                    System.arraycopy(buffer, 0, data, readLen, remainLen);
                }

                // readPos and validSize are left unchanged.
                return data;
            }
        }
    }

    //返回所有数据
    public byte[] readAll()
    {
        synchronized (this)
        {
            // The end is totalSize cut to whole milliseconds, so a partial last millisecond is
            // left out. With fewer than bytesPerMs bytes, endMs is 0, equals startMs and yields
            // null. Begin 0 is raised to readPos once bytes have been consumed or overwritten. The
            // nested call re-enters the same lock.
            return readRange(0, totalSize/bytesPerMs);
        }
    }

    //最大能装的数据
    public int getCapacity()
    {
        return capacity;
    }

    //当前总共有效的数据
    public int getSize()
    {
        return validSize;
    }

    public int getBytesPerMs()
    {
        return bytesPerMs;
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    //按声道数计算每毫秒字节数
    public AudioSink4(int durationInMs, int sampleRate, int channels)
    {
        this.sampleRate = sampleRate;
        // Channels multiply the already truncated per-channel rate, so 16000 Hz stereo gives 64
        // bytes per ms.
        bytesPerMs = (int)(sampleRate * 16.0 / 8000) * channels;
        capacity = durationInMs * bytesPerMs;
        buffer = new byte[capacity];

        if( 3 >= SpeechLog.getLogLevel() )
        {
            SpeechLog.debug("CircularBuf", "SAMPLE_RATE = " + sampleRate + ", BYTES_PER_MS = " + bytesPerMs +
                    ", mBufMaxSize = " + capacity + ", channal = " + channels);
        }
    }


}
