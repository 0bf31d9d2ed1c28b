package com.bravano.vvportal.course.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.course.CourseMenuUnitAdapter;
import com.bravano.vvportal.coursecard.event.CourseMenuReturnEvent;
import com.bravano.vvportal.coursecard.event.SelectUnitEvent;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.dao.course.LessonDao;
import com.bravano.vvportal.database.dao.course.MediaDao;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.course.CourseData;
import com.bravano.vvportal.multimedia.model.CourseGroup;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.Lesson;
import com.quabenex.apkysf1.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * A course's unit/lesson menu: the menu items given, else the rows of the lesson selection's menu
 * data, else items built from the cached course. Tapping a top-level unit folds or unfolds what is
 * under it; tapping a lesson that the adapter enables chooses it in the lesson selection. Over the
 * lesson selection the menu has a way back, and the selection's first menu fades in.
 */
public class CourseDetailMenuFragment extends BaseFragment {
    private CourseInfo courseInfo;
    private ArrayList<CourseMenuItem> items;
    private boolean firstMenu;
    private CourseMenuUnitAdapter adapter;

    public static CourseDetailMenuFragment newInstance(CourseInfo courseInfo, CourseData menuData, ArrayList<CourseMenuItem> items,
                                                       boolean firstMenu) {
        Bundle args = new Bundle();
        // The keys "1", "2" and "3" must match the ones onCreate reads.
        args.putSerializable("1", courseInfo);
        // Given items win, and menuData is used only without them. With both null the argument is
        // null, and onCreate builds the items from the database.
        args.putSerializable("2", items == null && menuData != null ? menuItems(menuData) : items);
        args.putBoolean("3", firstMenu);
        CourseDetailMenuFragment fragment = new CourseDetailMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each unit, then each of its pages: a page of the unit's own lessons as its lessons one level
     * down, any other page as a unit one level down with its lessons under it.
     */
    private static ArrayList<CourseMenuItem> menuItems(CourseData menuData) {
        ArrayList<CourseMenuItem> rows = new ArrayList<>();
        for (CourseGroup unit : menuData.units) {
            rows.add(row(1, 0, unit.name, null));
            for (CourseGroup page : unit.children) {
                // A page with the unit's own id holds the unit's own lessons. It gets no row, and
                // its lessons sit one level down. Example: unit 5 with pages 5 and 7 gives
                // unit(1,0), page 5's lessons (2,1), page 7 (1,1), then page 7's lessons (2,2).
                int level = page.id == unit.id ? 1 : 2;
                if (level == 2) {
                    rows.add(row(1, 1, page.name, null));
                }
                for (CourseGroup lesson : page.children) {
                    rows.add(row(2, level, lesson.name, lesson.lesson));
                }
            }
        }
        return rows;
    }

    private static CourseMenuItem row(int type, int level, String name, Lesson lesson) {
        CourseMenuItem item = new CourseMenuItem();
        item.type = type;
        item.level = level;
        item.name = name;
        item.lesson = lesson;
        // Every row starts unfolded.
        item.expanded = true;
        return item;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseInfo = (CourseInfo) getArguments().getSerializable("1");
        items = (ArrayList<CourseMenuItem>) getArguments().getSerializable("2");
        firstMenu = getArguments().getBoolean("3");
        // This happens only when neither items nor menu data were given.
        if (items == null) {
            DbSession session = DbManager.getInstance().openDatabase();
            try {
                items = MediaDao.getInstance().buildMenuItems(courseInfo.id, LessonDao.queryLessons(session, courseInfo.id));
            } finally {
                DbManager.getInstance().closeDatabase();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        // Opaque, so that the page under the menu does not show through.
        list.setBackgroundResource(R.color.bg_main);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CourseMenuUnitAdapter(shownItems(), courseInfo);
        // The back row appears only when the menu lies over the lesson selection.
        if (getParentFragment() instanceof CourseSelectFragment) {
            TextView back = new TextView(getContext());
            back.setText(R.string.course_select_back);
            back.setTextAppearance(getContext(), R.style.tv_course_menu_unit_l0);
            int padding = getResources().getDimensionPixelSize(R.dimen.course_select_page_margin);
            back.setPadding(padding, padding, padding, padding);
            back.setOnClickListener(v -> EventBus.getDefault().post(new CourseMenuReturnEvent()));
            adapter.addHeaderView(back);
        }
        adapter.setOnItemClickListener((a, view, position) -> {
            CourseMenuItem item = adapter.getItem(position);
            // Only top-level units fold; a unit row one level down ignores taps.
            if (item.type == 1 && item.level == 0) {
                item.expanded = !item.expanded;
                // The shown list is rebuilt from all items, since folded rows are left out of it.
                adapter.setList(shownItems());
            } else if (item.type == 2 && item.enabled) {
                selectLesson(item);
            }
        });
        list.setAdapter(adapter);
        if (firstMenu) {
            list.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in));
        }
        return list;
    }

    /**
     * The lesson's unit (its top-level unit) and, in it, the page that holds the lesson, counted as
     * the lesson selection counts them: a page starts at each unit row that lessons follow.
     */
    private void selectLesson(CourseMenuItem lesson) {
        int unit = -1;
        int page = -1;
        // The walk covers all items, folded or not, so folding never shifts the counts. Example:
        // U(1,0), L, L, P(1,1), L* gives unit 0, page 1, because page 0 starts after U and page 1
        // after P.
        for (int i = 0; i <= items.indexOf(lesson); i++) {
            if (items.get(i).type == 1 && items.get(i).level == 0) {
                unit++;
                // Page counting restarts in each unit, and both values stay -1 until a unit or
                // page is seen.
                page = -1;
            } else if (items.get(i).type == 2 && items.get(i - 1).type == 1) {
                page++;
            }
        }
        EventBus.getDefault().post(new SelectUnitEvent(unit, page));
    }

    /** The items, less those under a folded top-level unit. */
    private ArrayList<CourseMenuItem> shownItems() {
        ArrayList<CourseMenuItem> shown = new ArrayList<>();
        // A top-level unit's folded state covers every row up to the next top-level unit. Rows
        // before the first unit are always shown.
        boolean folded = false;
        for (CourseMenuItem item : items) {
            if (item.type == 1 && item.level == 0) {
                folded = !item.expanded;
                shown.add(item);
            } else if (!folded) {
                shown.add(item);
            }
        }
        return shown;
    }
}
