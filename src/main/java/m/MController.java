package m;

import org.apache.beehive.netui.pageflow.PageFlowController;

/**
 * Sample page flow of the adapters desktop (/m/MController.jpf): begin shows a form, next
 * greets the name it was given and counts the greetings, back returns to the form; fromFaces is
 * run by a Faces view of the sample.
 */
public class MController extends PageFlowController {
    private static final long serialVersionUID = 1L;

    /**
     * Both fields belong to the page flow instance, so they carry over from one action to the
     * next.
     */
    private int greetings;
    private String lastName;

    public String begin() {
        return "index.jsp";
    }

    public String next() {
        String name = getRequest().getParameter("name");
        // A missing or blank name shows as "stranger"; any other name is trimmed.
        lastName = name == null || name.trim().length() == 0 ? "stranger" : name.trim();
        greetings++;
        return "next.jsp";
    }

    public String back() {
        return "index.jsp";
    }

    /** The outcome of a button of the Faces sample: counts a greeting, shows the first view. */
    public String fromFaces() {
        // Adds to the same count as next, so getGreetings counts both actions.
        greetings++;
        return "/adapters/faces/first.faces";
    }

    /** How many times next ran in this page flow (it lasts as long as the session). */
    public int getGreetings() {
        return greetings;
    }

    public String getLastName() {
        return lastName;
    }
}
