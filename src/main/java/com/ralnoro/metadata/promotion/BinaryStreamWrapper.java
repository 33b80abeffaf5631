/*
 * Adapts an IBinaryStream to java.io.InputStream by pulling blocks of up to BLOCK_SIZE bytes
 * through getMore and serving reads from that buffer. The single-byte, array and skip reads all go
 * through read(byte[], int, int). That method refills the buffer whenever boffset reaches blen and
 * sets eof once a fetch returns no bytes. GenericError from the stream is rethrown as IOException.
 */
package com.ralnoro.metadata.promotion;

import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;

import java.io.IOException;
import java.io.InputStream;

class BinaryStreamWrapper extends InputStream 
{	
    public static final int BLOCK_SIZE = 4096;	// 4K
    
    private IBinaryStream _inStream;
    
	/**
	 * Holds the current block, its read position and its length; boffset == blen means the block
	 * is used up. Once eof is set it stays true, so later reads return -1 without calling the
	 * stream.
	 */
	private byte[] buffer = null;
    private int boffset = 0;  
    private int blen = 0;	
    private boolean eof = false;
    
    public BinaryStreamWrapper(IBinaryStream inStream)
    {
        _inStream = inStream;
    }

    public long skip(long n)
    throws IOException
    {
        // Skip reuses read with a null target, so bytes are consumed without being copied. Counts
        // above Integer.MAX_VALUE are limited to Integer.MAX_VALUE. At end of stream this returns 0.
        int skipped = read(null, 0, (int)Math.max(0L, Math.min(n, Integer.MAX_VALUE)));
        return skipped < 0 ? 0 : skipped;
    }

    public int read()
    throws IOException
    {
        byte[] b = new byte[1];
        
        if (read(b, 0, 1) > 0)
        {
            // Masking maps the signed byte into 0..255, so a 0xFF byte is not mistaken for the -1
            // end marker.
            return b[0] & 0xFF;
        }
        
        return -1;
    }

    public int read(byte[] b)
    throws IOException
    {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len)
    throws IOException
    {
    	if (eof) 
    	{
    		return -1;
        }

    	int i = 0;    	
    	
    	for (i = 0 ; i < len ; i++) 
    	{
    		if (boffset >= blen) 
              {
                   getMore();
                   
                   // An empty block marks the end of the stream, and the method returns the bytes
                   // copied so far, or -1 if none. For example, a 10-byte request with 3 bytes
                   // left returns 3, and the next call returns -1.
                   if (blen <= 0) 
                   {
                	   eof = true;
                       
                       if (i == 0) 
                       {
                    	   i = -1;                    	   
                       }
                       
                       return i;
                   }
               }
        	
        	// A null target only advances the position (used by skip)
        	if (b != null) 
               {
        		 b[i + off] = buffer[boffset];
               }
        	
        	boffset++;
        }
    	
    	return i;
    }

    public int available()
    throws IOException
    {
    	// Fetches the first block lazily; afterwards it reports only what is left in the current
    	// block, which can be 0 before the stream ends.
    	if (buffer == null) 
    	{
              getMore();
        }
    	
        return blen - boffset;
    }

    public void close()
    throws IOException
    {
           try 
           {
                _inStream.Close();
           } 
           catch (GenericError e) 
           {
                throw new IOException(e.getMessage());
           }
    }

    private void getMore()
    throws IOException
    {
        OctetSeqHolder binIn = new OctetSeqHolder();
            
        if (eof) 
        {
            blen = 0;
            boffset = 0;
            return;
        }
            
        try 
        {
        	// Requests at most BLOCK_SIZE bytes; the returned array replaces the buffer, and its
        	// length, not BLOCK_SIZE, bounds the following reads.
        	_inStream.Read(BLOCK_SIZE, binIn);
        } 
        catch (GenericError e)
        {
        	throw new IOException(e.getMessage());
        }
            
        buffer = binIn.value;
        blen = buffer.length;
        boffset = 0;
    }
    
}
