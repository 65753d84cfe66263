/*
 * Selects solutions from the shared AppData list that match an optional problem type and an
 * optional timber type. A null criterion is skipped, so with both null every solution is returned
 * in AppData order.
 */
package au.com.fenratro.library.models;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class SolutionFilter implements Serializable
{
    private ProblemType _problemType;
    private TimberType _timberType;

    public SolutionFilter(ProblemType problemType, TimberType timberType)
    {
        _problemType = problemType;
        _timberType = timberType;
    }

    public ArrayList<Solution> findSolutions()
    {
        ArrayList<Solution> filtered = new ArrayList<Solution>();

        AppData data = AppData.getInstance();
        for (final Solution s : data.solutions)
        {
            boolean include = true;

            if (_problemType != null)
            {
                include = s.containsProblemType(_problemType);
            }

            // The timber test runs only for solutions that already passed the problem type test.
            if (include && _timberType != null)
            {
                include = s.containsTimberType(_timberType);
            }

            if (include)
            {
                filtered.add(s);
            }
        }

        return filtered;
    }
}
