package com.bravano.vvportal.exam.result;

import com.bravano.vvportal.course.RemoteDataFinishEvent;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.dao.course.MediaDao;
import com.bravano.vvportal.network.ResponseParser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Takes the course content the server sent (a plain answer): saves it and tells the content page that it has come
 * (RemoteDataFinishEvent). An answer that cannot be read is dropped, so the page does not ask
 * again for content that does not come.
 */
public final class ExamResultSender {

    public static void send(String content) {
        // An unreadable answer stops here: nothing is saved and no event is posted.
        JSONObject data = ResponseParser.data(content, null);
        if (data == null) {
            return;
        }
        DbSession session = DbManager.getInstance().openDatabase();
        // The database is closed even if saving throws. In that case no event is posted.
        try {
            MediaDao.getInstance().saveCourse(session, 10, data);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        // Posted only after the save has finished, so the page reads content that is already
        // stored.
        EventBus.getDefault().post(new RemoteDataFinishEvent());
    }
}
