/*
 * Growable list of booleans kept in fixed chunks of 64 entries. When it grows, only the outer
 * array of chunk references is copied; stored values stay in place. add appends one value, and
 * toArray flattens the values in insertion order.
 */
package com.tf.calc.doc.util;

public class BitChunkBuffer
{
    private static final int CHUNK_SIZE  = 64;
    private static final int INITIAL_CHUNKS = 8;
    
    boolean[][] chunks = null;
    /**
     * Together with chunkIndex this gives the stored count: chunkIndex * 64 + posInChunk.
     */
    int posInChunk;
    int chunkIndex;
    
    public BitChunkBuffer()
    {
        chunks = new boolean[INITIAL_CHUNKS][];
        chunks[0] = new boolean[CHUNK_SIZE];
    }
    
    public final void add(boolean compareResult)
    {
        chunks[chunkIndex][posInChunk] = compareResult;
        
        posInChunk++;
        
        // After 64 adds, chunkIndex is 1 and posInChunk is 0. At the 512th add the outer array
        // grows from 8 to 16 slots.
        if (posInChunk == CHUNK_SIZE)
        {
            ++chunkIndex;
            posInChunk = 0;
            
            if (chunkIndex >= chunks.length)
            {
                boolean[][] newChunks = new boolean[chunks.length + INITIAL_CHUNKS][];
                
                System.arraycopy(chunks, 0, newChunks, 0, chunks.length);
                
                chunks = newChunks;
            }
            
            // The next chunk is allocated as soon as one fills, so chunks[chunkIndex] exists for
            // the following add.
            chunks[chunkIndex] = new boolean[CHUNK_SIZE];
        }
    }
    
    public final boolean[] toArray()
    {
        int fullChunkCount = chunkIndex;
        int chunkPartSize = posInChunk;
        
        // Example: 130 adds leave chunkIndex 2 and posInChunk 2, so the result holds 2 * 64 + 2 =
        // 130 values. An unused buffer returns an empty array.
        boolean[] result = new boolean[fullChunkCount * CHUNK_SIZE + chunkPartSize];
        
        int pos = 0;
        
        for (int i = 0; i < fullChunkCount; i++)
        {
            System.arraycopy(chunks[i], 0, result, pos, CHUNK_SIZE);
            pos += CHUNK_SIZE;    
        }
        
        for (int i = 0; i < chunkPartSize; i++)
        {
            System.arraycopy(chunks[fullChunkCount], 0, result, pos, chunkPartSize);
        }
        
        return result;
    }
}
