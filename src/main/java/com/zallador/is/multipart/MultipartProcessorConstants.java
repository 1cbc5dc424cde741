package com.zallador.is.multipart;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants of multipart parsing.
 */
public final class MultipartProcessorConstants
{
    /**
     * Never instantiated; holds only constants. The four bytes of BOUNDARY_PREFIX cannot be
     * changed through the list.
     */
    private MultipartProcessorConstants()
    {
    }

    /**
     * What precedes the boundary value in a delimiter line: the line end of the previous part
     * and two dashes, "\r\n--".
     */
    public static final List<Byte> BOUNDARY_PREFIX = Collections.unmodifiableList(
            Arrays.asList((byte) '\r', (byte) '\n', (byte) '-', (byte) '-'));
}
