/*
 * Builds AlertFilter objects through its Builder and checks what build accepts and rejects. build
 * fills in default sort settings and trims the user. It throws ServiceException for an end time
 * before the start time, an unknown sort field, special characters in the user or keyword, and a
 * keyword over 255 characters.
 */
package com.zallador.is.alert;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.ServiceException;

import org.junit.jupiter.api.Test;

/** Job K15: the alert query filter and its validation. */
class AlertFilterTest
{
    @Test
    void k15FilterIsValidatedAndGetsDefaultSorting() throws Exception
    {
        // Blanks around the user are trimmed, while a blank inside it is refused in the next test.
        AlertFilter f = new AlertFilter.Builder().withStartTime(5L).withEndTime(10L).withUser(" admin ").build();
        // With no sort settings given, build sorts by timestamp in descending order.
        assertEquals("DESC", f.getSortOrder());
        assertEquals("timestamp", f.getSortBy());
        assertEquals("admin", f.getUser());

        // A start of 10 with an end of 5 fails; the checks below show that the message names both
        // values and begins with a bracketed message code.
        ServiceException e = assertThrows(ServiceException.class,
            () -> new AlertFilter.Builder().withStartTime(10L).withEndTime(5L).build());
        assertTrue(e.getMessage().endsWith("End Time '5' should be greater than Start Time '10'."), e.getMessage());
        assertTrue(e.getMessage().startsWith("[B2BS.0148.9049]"), e.getMessage());
        // color is not an allowed sort field.
        assertThrows(ServiceException.class, () -> new AlertFilter.Builder().withSortBy("color").build());
        // Lower-case asc passes, and severity is an allowed sort field.
        new AlertFilter.Builder().withSortOrder("asc").withSortBy("severity").build();
    }

    @Test
    void userAndKeywordRejectSpecialCharactersAndOverlongText()
    {
        // The error message for a blank names the character it rejects.
        ServiceException e = assertThrows(ServiceException.class, () -> new AlertFilter.Builder().withUser("a b").build());
        assertTrue(e.getMessage().contains("user cannot contain any of these characters: (blank space)"), e.getMessage());
        // < is also refused in the keyword.
        assertThrows(ServiceException.class, () -> new AlertFilter.Builder().withKeyword("x<y").build());
        // 256 characters, one more than the limit.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 256; i++)
            longText.append('k');
        e = assertThrows(ServiceException.class, () -> new AlertFilter.Builder().withKeyword(longText.toString()).build());
        assertTrue(e.getMessage().contains("keyword cannot exceed 255 characters."), e.getMessage());
    }
}
