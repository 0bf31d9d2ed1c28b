package com.bravano.vvportal.course.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.course.CourseMenuUnitAdapter;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.dao.course.LessonDao;
import com.bravano.vvportal.database.dao.course.MediaDao;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;

import java.util.ArrayList;

/**
 * A course's unit/lesson menu. Without menu items given it builds them from the cached course.
 * Tapping a top-level unit folds or unfolds what is under it.
 */
public class CourseDetailMenuFragment extends BaseFragment {
    private CourseInfo courseInfo;
    private ArrayList<CourseMenuItem> items;
    private CourseMenuUnitAdapter adapter;

    public static CourseDetailMenuFragment newInstance(CourseInfo courseInfo, ArrayList<CourseMenuItem> items) {
        Bundle args = new Bundle();
        args.putSerializable("1", courseInfo);
        args.putSerializable("2", items);
        CourseDetailMenuFragment fragment = new CourseDetailMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseInfo = (CourseInfo) getArguments().getSerializable("1");
        items = (ArrayList<CourseMenuItem>) getArguments().getSerializable("2");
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
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CourseMenuUnitAdapter(shownItems(), courseInfo);
        adapter.setOnItemClickListener((a, view, position) -> {
            CourseMenuItem item = adapter.getItem(position);
            if (item.type == 1 && item.level == 0) {
                item.expanded = !item.expanded;
                adapter.setList(shownItems());
            }
        });
        list.setAdapter(adapter);
        return list;
    }

    /** The items, less those under a folded top-level unit. */
    private ArrayList<CourseMenuItem> shownItems() {
        ArrayList<CourseMenuItem> shown = new ArrayList<>();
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
