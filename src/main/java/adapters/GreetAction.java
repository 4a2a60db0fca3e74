/*
 * Struts action that turns the submitted form into a request attribute for the success view. The
 * name is read only from a DynaActionForm, trimmed, and replaced by "stranger" when it is absent
 * or blank.
 */
package adapters;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Action of the sample Struts module: greets the name of its form (property "name") and forwards
 * to "success".
 */
public class GreetAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        Object name = form instanceof DynaActionForm ? ((DynaActionForm) form).get("name") : null;
        // For example, " Ann " gives "Hello, Ann!", while null or "  " gives "Hello, stranger!".
        String greeted = name == null || name.toString().trim().length() == 0 ? "stranger"
                : name.toString().trim();
        request.setAttribute("greeting", "Hello, " + greeted + "!");
        return mapping.findForward("success");
    }
}
