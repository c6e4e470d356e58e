package com.beltara.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.SurveyDashboard;
import com.beltara.activities.SurveyFormActivity;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** One test a job of the surveys part, each from the home screen or the group chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyJobsTest {
    Fixture f;

    @Before
    public void host() throws Exception {
        Host.pointAtStandIns();
        f = new Fixture();
    }

    /** Home -> Surveys lists the team's published surveys; tapping one opens it to fill, and the answers go up. */
    @Test
    public void fillAndSubmitFromSurveyDashboard() throws Exception {
        String id = f.survey("Shop audit", false, Fixture.FIELDS);
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        home.findViewById(R.id.nav_surveys).performClick();
        SurveyDashboard hub = Fixture.open(home, SurveyDashboard.class);
        Fixture.shows(hub, "Shop audit");
        ListView list = hub.findViewById(R.id.lv_survey_list_items);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_survey_row).performClick();
        SurveyFormActivity form = Fixture.open(hub, SurveyFormActivity.class);
        Fixture.shows(form, "Shop name");
        List<EditText> boxes = Fixture.all(form.getWindow().getDecorView(), EditText.class);
        boxes.get(0).setText("Corner store");
        boxes.get(1).setText("7");
        boxes.get(2).setText("shop@example.com");
        Fixture.all(form.getWindow().getDecorView(), Button.class).stream().filter(b -> b.getText().toString().equals("SUBMIT")).findFirst().get().performClick();
        Fixture.until(() -> !f.responsesQuiet(id).isEmpty(), Duration.ofSeconds(15));
        assertEquals(1, f.responsesQuiet(id).size());
    }
}
