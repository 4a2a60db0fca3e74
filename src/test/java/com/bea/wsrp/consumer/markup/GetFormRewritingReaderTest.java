package com.bea.wsrp.consumer.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Producer forms turned into GET forms: the action's query goes into hidden inputs inside the tag.
 */
class GetFormRewritingReaderTest {

    private static String rewrite(String markup) throws Exception {
        return RewritingReaderFactory.getGetFormRewriter(markup).getAsString();
    }

    @Test
    void formTagEndsWhereverItsLastAttributeEnds() throws Exception {
        // The query x=1 of the action becomes this hidden input, placed right after the form tag.
        String hidden = "<input type='hidden' name='x' value='1'/>";
        // The action, stripped of its query, moves to the end of the tag. A double space stays
        // where it stood.
        assertEquals("<form  novalidate action=\"a\">" + hidden + "<input name=\"m\"></form>",
            rewrite("<form action=\"a?x=1\" novalidate><input name=\"m\"></form>"));
        // An unquoted attribute value still ends the tag at ">".
        assertEquals("<form  class=foo action=\"a\">" + hidden + "</form>",
            rewrite("<form action=\"a?x=1\" class=foo></form>"));
        // a comment before the form
        assertEquals("<!--x--><form  action=\"a\">" + hidden + "</form>",
            rewrite("<!--x--><form action=\"a?x=1\"></form>"));
    }
}
