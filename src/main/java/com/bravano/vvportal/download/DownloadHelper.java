/*
 * Coordinates lesson and media-item downloads: it hands enqueue, refresh, cancel and remove
 * requests to the DownloadQueueManager singleton, mostly on the application's executor, and
 * records status and progress through DownloadDao. Each change is then announced to the UI by
 * Intent broadcasts through BroadcastHelper, and for several changes also by EventBus events. Work
 * run on the executor opens the DbManager and LessonDbHelper sessions it needs and closes them in
 * finally blocks, while synchronous methods use the LessonDbSession the caller passes in. Status
 * codes are plain ints: broadcastStatus maps 1 to start, 2 to stop, 3 to finished, 4 to wait and 5
 * to error, and the marker methods write the same values.
 */
package com.bravano.vvportal.download;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.cache.DownloadChecks;
import com.bravano.vvportal.database.access.impl.DbManager;
import com.bravano.vvportal.database.access.impl.DbSession;
import com.bravano.vvportal.database.access.impl.LessonDbHelper;
import com.bravano.vvportal.database.access.impl.LessonDbSession;
import com.bravano.vvportal.database.dao.download.DownloadDao;
import com.bravano.vvportal.download.event.DownloadProgressEvent;
import com.bravano.vvportal.download.event.DownloadStatusEvent;
import com.bravano.vvportal.loading.event.LoadingProgressEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BatchDownloadTask;
import com.bravano.vvportal.model.CourseInfo;
import com.bravano.vvportal.model.DownloadCommand;
import com.bravano.vvportal.model.DownloadTask;
import com.bravano.vvportal.multimedia.course.download.model.DownloadItem;
import com.bravano.vvportal.multimedia.course.download.model.VideoProgress;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Every member is static and the class keeps no fields, so all shared state lives in the queue
 * manager, DAO and database singletons it calls.
 */
public class DownloadHelper {
    /**
     * Passes false for retryError, so the refresh runs on the executor with that flag off.
     */
    public static void resumeAllDownloads() {
        scheduleDownloadQueue(false);
    }

    /**
     * Opens both database sessions for itself and enqueues one lesson for the signed-in user with
     * the flags true, false, false. With no current user nothing is queued, but both sessions are
     * still closed. It is only called inside processDownloadTask's lock, so it runs on the
     * executor.
     */
    private static void restoreDownload(int bookId, int mediaId) {
        LessonDbSession lessonDbSession = LessonDbHelper.getInstance().open();
        DbSession dbSession = DbManager.getInstance().open();
        try {
            if (BaseApplication.instance.currentUser != null)
                DownloadQueueManager.getInstance().enqueueLesson(dbSession,lessonDbSession, bookId, mediaId, BaseApplication.instance.currentUser.id, true, false, false);
        } finally {
            LessonDbHelper.getInstance().close();
            DbManager.getInstance().close();
        }
    }

    /**
     * Unlike downloadLessons, this enqueues without checking for a current user and passes no user
     * id.
     */
    private static void downloadLesson(DbSession dbSession,LessonDbSession lessonDbSession, CourseInfo courseInfo) {
        DownloadQueueManager.getInstance().enqueueCourse(dbSession,lessonDbSession, courseInfo.id);
    }

    private static void downloadLessons(DbSession dbSession,LessonDbSession lessonDbSession, ArrayList<CourseInfo> arrCourseInfo) {
        if (BaseApplication.instance.currentUser != null) {
            DownloadQueueManager.getInstance().enqueueCourses(dbSession,lessonDbSession, arrCourseInfo, BaseApplication.instance.currentUser.id);
        }
    }

    /**
     * Writes status 4 through updateLessonsStatus with a fixed last argument of 1. Unlike
     * markLessonWaiting, it sends no broadcast or event.
     */
    public static void markWaiting(LessonDbSession lessonDbSession, int rid) {
        DownloadDao.getInstance().updateLessonsStatus(lessonDbSession, 4, rid, 1);
    }

    /**
     * Lesson-level completion: status 3, progress 100, then a DownloadStatusEvent with rid, -1,
     * from and false. The event from broadcastStatus case 3 has from and -1 swapped and true, so
     * the two paths produce events of different shape.
     */
    public static void markDownloadCompleted(LessonDbSession lessonDbSession, int rid, int from) {
        DownloadDao.getInstance().updateLessonStatus(lessonDbSession, 3, rid, from);
        DownloadDao.getInstance().updateLessonProgress(lessonDbSession, rid, from, 100);
        EventBus.getDefault().post(new DownloadStatusEvent(rid, -1, from, false));
    }

    /**
     * The database is written before the switch for every status, unknown ones included. For
     * example, status 7 is stored, falls to the default, leaves the action empty and sends
     * nothing.
     */
    public static void broadcastStatus(LessonDbSession lessonDbSession, int status, int rid, int from) {
        DownloadDao.getInstance().updateMediaStatus(lessonDbSession, status, rid, from);
        String action;
        switch (status) {
            case 1:
                action = "lesson_download_start";
                break;
            case 2:
                action = "lesson_download_stop";
                break;
            case 3:
                // a finished download is reported through the event bus instead of a broadcast
                EventBus.getDefault().post(new DownloadStatusEvent(rid, from, -1, true));
                return;
            case 4:
                action = "lesson_download_wait";
                break;
            case 5:
                action = "lesson_download_error";
                break;
            default:
                action = "";
                break;
        }

        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            intent.putExtra("KEY_BOOK_ID", rid);
            intent.putExtra("KEY_MEDIA_ID", from);
            BroadcastHelper.sendBroadcast(intent);
        }
    }

    /**
     * Type 3 is ignored entirely, with no database write, broadcast or event. Any other type
     * stores the progress, broadcasts it as download_update_progress and posts a
     * DownloadProgressEvent with code 3.
     */
    public static void updateDownloadProgress(LessonDbSession lessonDbSession, int type, int rid, int from, int progress) {
        if (type != 3) {
            DownloadDao.getInstance().updateProgress(lessonDbSession, rid, from, progress);
            broadcastDownloadEvent("download_update_progress", rid, progress);
            EventBus.getDefault().post(new DownloadProgressEvent(3, rid, progress));
        }
    }

    /**
     * Only an item still at progress 0 is touched. It is set to 3 in memory first and then in the
     * database, so if the write throws, the exception is printed and swallowed while the in-memory
     * item already shows 3.
     */
    public static void queueDownload(LessonDbSession lessonDbSession, DownloadItem downloadItem) {
        if (downloadItem.progress == 0) {
            try {
                downloadItem.progress = 3;
                DownloadDao.getInstance().updateProgress(lessonDbSession, downloadItem.id, downloadItem.parentId, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The finished state is read from the database, so a completion already recorded there wins
     * over the caller's stop request.
     */
    public static void applyDownloadResult(LessonDbSession lessonDbSession, DownloadItem downloadItem, boolean isStopDownload) {
        boolean isFinishDownload = DownloadDao.getInstance().isDownloadFinished(lessonDbSession, downloadItem.id);
        handleDownloadResult(lessonDbSession, downloadItem, isStopDownload, isFinishDownload);
    }

    /**
     * Finished beats stop. A finished item gets status 3 and progress 100 in memory and is marked
     * ok. Otherwise a stop request goes to stopDownloadTask, which checks the finished state
     * again. With neither flag set, nothing changes.
     */
    private static void handleDownloadResult(LessonDbSession lessonDbSession, DownloadItem downloadItem, boolean isStopDownload, boolean isFinishDownload) {
        if (isFinishDownload) {
            downloadItem.status = 3;
            downloadItem.progress = 100;
            markDownloadOk(lessonDbSession, downloadItem.id, downloadItem.parentId);
        } else if (isStopDownload) {
            stopDownloadTask(lessonDbSession, downloadItem.id, downloadItem.parentId);
        }
    }

    /**
     * Synchronous counterpart of scheduleDownloadQueue: it runs on the caller's thread with the
     * caller's session and lets exceptions propagate.
     */
    public static void refreshDownloadQueue(LessonDbSession lessonDbSession, boolean retryError) {
        DownloadQueueManager.getInstance().refreshQueue(lessonDbSession, retryError);
    }

    /**
     * With no network it only shows a Toast and queues nothing. Because Toast.makeText is called
     * directly, this must run on a thread with a Looper, such as the main thread.
     */
    public static void startDownloadWithNetworkCheck(DownloadCommand downloadCommand) {
        if (ApiRequests.isNetworkAvailable()) {
            processDownloadTask(downloadCommand.task);
        } else {
            Toast.makeText(BaseApplication.instance, R.string.sts_14022, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The work runs on the executor while holding the DownloadQueueManager singleton's monitor.
     * downloadTaskAsync and resumeDownloadAsync take the same lock, so these enqueue paths do not
     * interleave. Any exception, including a failed cast, is printed and dropped.
     */
    public static void processDownloadTask(DownloadTask downloadTask) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                synchronized (DownloadQueueManager.getInstance()) {
                    // Course tasks are cast to CourseInfo to read mediaId. Series tasks are cast
                    // to BatchDownloadTask and skipped when blocked or when their list is empty. A
                    // task of neither type does nothing.
                    if (DownloadChecks.isCourseType(downloadTask.type))
                        restoreDownload(downloadTask.id, ((CourseInfo) downloadTask).mediaId);
                    else if (DownloadChecks.isSeriesType(downloadTask.type)) {
                        ArrayList<CourseInfo> arrCourseInfo = ((BatchDownloadTask) downloadTask).courses;
                        if (!DownloadChecks.isDownloadBlocked(downloadTask) && !arrCourseInfo.isEmpty()) downloadLessonsWithFallback(arrCourseInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The float speed travels under KEY_SINGLE_VIDEO_PROGRESS, keyed by book and media ids rather
     * than by a download id.
     */
    public static void broadcastVideoProgress(VideoProgress videoProgress, float speed) {
        Intent intent = new Intent("lesson_download_update_progress");
        intent.putExtra("KEY_BOOK_ID", videoProgress.bookId);
        intent.putExtra("KEY_MEDIA_ID", videoProgress.mediaId);
        intent.putExtra("KEY_SINGLE_VIDEO_PROGRESS", speed);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Item-level broadcasts carry KEY_DOWNLOAD_ID and KEY_DOWNLOAD_PROGRESS. Lesson-level ones use
     * KEY_PARAM_COURSE_ID and KEY_PARAM_LESSON_NO, and broadcastStatus uses KEY_BOOK_ID and
     * KEY_MEDIA_ID, so a receiver must read the keys that belong to the action it listens for.
     */
    private static void broadcastDownloadEvent(String action, int rid, int progress) {
        Intent intent = new Intent(action);
        intent.putExtra("KEY_DOWNLOAD_ID", rid);
        intent.putExtra("KEY_DOWNLOAD_PROGRESS", progress);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Tries tryEnqueueCourses first. If that throws, the error is logged and enqueueCourses is
     * called with the current user id instead. Without a current user nothing is tried, and both
     * sessions are closed either way.
     */
    private static void downloadLessonsWithFallback(ArrayList<CourseInfo> arrCourseInfo) {
        DbSession dbSession = DbManager.getInstance().open();
        LessonDbSession lessonDbSession = LessonDbHelper.getInstance().open();
        try {
            if (BaseApplication.instance.currentUser != null) {
                DownloadQueueManager queueManager = DownloadQueueManager.getInstance();
                try {
                    queueManager.tryEnqueueCourses(dbSession,lessonDbSession, arrCourseInfo);
                } catch (Exception e) {
                    AppLogger.logError(e);
                    queueManager.enqueueCourses(dbSession,lessonDbSession, arrCourseInfo, BaseApplication.instance.currentUser.id);
                }
            }
        } finally {
            DbManager.getInstance().close();
            LessonDbHelper.getInstance().close();
        }
    }

    /**
     * Only total is capped. For example, count 120 with total 250 posts LoadingProgressEvent(1,
     * 120, 100), with count passed unchanged. postLoadingStart posts code 0 instead of 1.
     */
    public static void postLoadingProgress(int count, int total) {
        if (total > 100) total = 100;
        EventBus.getDefault().post(new LoadingProgressEvent(1, count, total));
    }

    /**
     * Queues one lesson on the executor with the flags false, true and isOnline, unlike
     * restoreDownload's true, false, false. Unlike processDownloadTask, it takes no lock on the
     * queue manager. Errors are logged and the sessions are closed.
     */
    public static void downloadLessonInBackground(int bookId, int mediaId, boolean isOnline) {
        BaseApplication.instance.executor.execute(() -> {
            DbSession dbSession = DbManager.getInstance().open();
            LessonDbSession lessonDbSession = LessonDbHelper.getInstance().open();
            try {
                if (BaseApplication.instance.currentUser != null)
                    DownloadQueueManager.getInstance().enqueueLesson(dbSession,lessonDbSession, bookId, mediaId, BaseApplication.instance.currentUser.id, false, true, isOnline);
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DbManager.getInstance().close();
                LessonDbHelper.getInstance().close();
            }
        });
    }

    /**
     * Stores status 5 for the lesson, then sends the lesson_download_error broadcast. Unlike
     * notifyDownloadError, no EventBus event is posted here.
     */
    public static void markLessonError(LessonDbSession lessonDbSession, int bookId, int mediaId) {
        DownloadDao.getInstance().updateLessonStatus(lessonDbSession, 5, bookId, mediaId);
        Intent intent = new Intent("lesson_download_error");
        intent.putExtra("KEY_PARAM_COURSE_ID", bookId);
        intent.putExtra("KEY_PARAM_LESSON_NO", mediaId);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Acts only when rid is currently queued and the given status is not 3, so an item already
     * finished is never moved back to started. It then sets status 1, broadcasts download_start
     * with progress 0 and posts code 1.
     */
    public static void startLessonIfAllowed(LessonDbSession lessonDbSession, int status, int rid, int id) {
        if (DownloadQueueManager.getInstance().isQueued(rid) && status != 3) {
            DownloadDao.getInstance().updateStatus(lessonDbSession, rid, id, 1);
            broadcastDownloadEvent("download_start", rid, 0);
            EventBus.getDefault().post(new DownloadProgressEvent(1, rid, 0));
        }
    }

    /**
     * Only video, audio and document items have their files deleted. Other types are a no-op, and
     * failures are printed and ignored.
     */
    public static void deleteDownloadedFile(LessonDbSession lessonDbSession, DownloadItem downloadItem) {
        try {
            if (DownloadChecks.isVideoType(downloadItem.type) || DownloadChecks.isAudioType(downloadItem.type) || DownloadChecks.isDocumentType(downloadItem.type)) {
                DownloadDao.getInstance().deleteDownloadFiles(lessonDbSession, downloadItem.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both sessions are opened inside the lock, so a thread waiting for the monitor holds no
     * session yet.
     */
    public static void downloadTaskAsync(CourseInfo courseInfo) {
        BaseApplication.instance.executor.execute(() -> {
            synchronized (DownloadQueueManager.getInstance()) {
                DbSession dbSession = DbManager.getInstance().open();
                LessonDbSession lessonDbSession = LessonDbHelper.getInstance().open();
                try {
                    downloadLesson(dbSession,lessonDbSession, courseInfo);
                } catch (Exception e) {
                    AppLogger.logError(e);
                } finally {
                    DbManager.getInstance().close();
                    LessonDbHelper.getInstance().close();
                }
            }
        });
    }

    /**
     * Waits 500 ms on the executor before stopping; if interrupted, it logs the interruption and
     * still proceeds. Only courses whose downloadStatus is 1 or 4 are stopped, each with the same
     * mediaId. stopDownloadTask leaves any that finished in the meantime untouched.
     */
    public static void stopLessonsAsync(ArrayList<CourseInfo> batchDownloadTaskGroup, int mediaId) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                AppLogger.logError(e);
            }
            LessonDbSession lessonDbSession = LessonDbHelper.getInstance().open();
            try {
                for (CourseInfo courseInfo : batchDownloadTaskGroup) {
                    if (courseInfo.downloadStatus == 1 || courseInfo.downloadStatus == 4) {
                        stopDownloadTask(lessonDbSession, courseInfo.id, mediaId);
                    }
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                LessonDbHelper.getInstance().close();
            }
        });
    }

    /**
     * Runs refreshQueue on the executor with its own lesson session. It opens no DbSession and
     * takes no lock.
     */
    public static void scheduleDownloadQueue(boolean retryError) {
        BaseApplication.instance.executor.execute(() -> {
            LessonDbSession lessonDbSession = LessonDbHelper.getInstance().open();
            try {
                DownloadQueueManager.getInstance().refreshQueue(lessonDbSession, retryError);
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                LessonDbHelper.getInstance().close();
            }
        });
    }

    /**
     * Reports an item error without touching the database: a download_error broadcast and code 2,
     * the same code stopDownloadTask posts.
     */
    public static void notifyDownloadError(int rid) {
        broadcastDownloadEvent("download_error", rid, 0);
        EventBus.getDefault().post(new DownloadProgressEvent(2, rid, 0));
    }

    public static void postLoadingStart(int count, int total) {
        if (total > 100) total = 100;
        EventBus.getDefault().post(new LoadingProgressEvent(0, count, total));
    }

    /**
     * Lesson-level start: status 1, then the lesson_download_start broadcast with course and
     * lesson keys. No EventBus event is posted.
     */
    public static void markLessonStarted(LessonDbSession lessonDbSession, int bookId, int lessonId) {
        DownloadDao.getInstance().updateLessonStatus(lessonDbSession, 1, bookId, lessonId);
        Intent intent = new Intent("lesson_download_start");
        intent.putExtra("KEY_PARAM_COURSE_ID", bookId);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonId);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Bundled and single items resume through different DAO calls. Exceptions are printed and
     * swallowed, so the caller cannot tell that a resume failed.
     */
    public static void resumeDownloadTask(LessonDbSession lessonDbSession, DownloadItem downloadItem) {
        try {
            if (downloadItem.isBundled) {
                DownloadDao.getInstance().resumeBundledDownload(lessonDbSession, downloadItem.id);
            } else {
                DownloadDao.getInstance().resumeSingleDownload(lessonDbSession, downloadItem.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same guard as startLessonIfAllowed, but sets status 4 and only broadcasts
     * download_wait; no EventBus event follows.
     */
    public static void waitLessonIfAllowed(LessonDbSession lessonDbSession, int status, int rid, int id) {
        if (DownloadQueueManager.getInstance().isQueued(rid) && status != 3) {
            DownloadDao.getInstance().updateStatus(lessonDbSession, rid, id, 4);
            broadcastDownloadEvent("download_wait", rid, 0);
        }
    }

    /**
     * Single-course commands cast the task to CourseInfo and enqueue without a user check.
     * Otherwise the task is cast to BatchDownloadTask, an empty list is skipped, and
     * downloadLessons also requires a current user.
     */
    public static void resumeDownloadAsync(DownloadCommand downloadCommand) {
        BaseApplication.instance.executor.execute(() -> {
            synchronized (DownloadQueueManager.getInstance()) {
                DbSession dbSession = DbManager.getInstance().open();
                LessonDbSession lessonDbSession = LessonDbHelper.getInstance().open();
                try {
                    if (DownloadChecks.isSingleCourse(downloadCommand))
                        downloadLesson(dbSession,lessonDbSession, (CourseInfo) downloadCommand.task);
                    else {
                        ArrayList<CourseInfo> arrCourseInfo = ((BatchDownloadTask) downloadCommand.task).courses;
                        if (!arrCourseInfo.isEmpty())
                            downloadLessons(dbSession,lessonDbSession, arrCourseInfo);
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                } finally {
                    DbManager.getInstance().close();
                    LessonDbHelper.getInstance().close();
                }
            }
        });
    }

    /**
     * Cancellation runs on the executor without opening sessions or taking the queue manager lock;
     * failures are printed.
     */
    public static void cancelDownload(int rid) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                DownloadQueueManager.getInstance().cancel(rid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Lesson-level stop: status 2 and a lesson_download_stop broadcast. Unlike stopDownloadTask,
     * it does not check whether the download already finished.
     */
    public static void markLessonStopped(LessonDbSession lessonDbSession, int bookId, int mediaId) {
        DownloadDao.getInstance().updateLessonStatus(lessonDbSession, 2, bookId, mediaId);
        Intent intent = new Intent("lesson_download_stop");
        intent.putExtra("KEY_PARAM_COURSE_ID", bookId);
        intent.putExtra("KEY_PARAM_LESSON_NO", mediaId);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * The progress is stored and broadcast exactly as given, with no clamping to 100.
     */
    public static void updateLessonProgress(LessonDbSession lessonDbSession, int bookId, int mediaId, int progress) {
        DownloadDao.getInstance().updateLessonProgress(lessonDbSession, bookId, mediaId, progress);
        Intent intent = new Intent("lesson_download_update_progress");
        intent.putExtra("KEY_PARAM_COURSE_ID", bookId);
        intent.putExtra("KEY_PARAM_LESSON_NO", mediaId);
        intent.putExtra("KEY_PARAM_LESSON_PROGRESS", progress);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Removal runs on the executor with both sessions and logs failures. It does not take the
     * queue manager lock, so it can run alongside an enqueue.
     */
    public static void removeLessonAsync(int rid) {
        BaseApplication.instance.executor.execute(() -> {
            DbSession dbSession = DbManager.getInstance().open();
            LessonDbSession lessonDbSession = LessonDbHelper.getInstance().open();
            try {
                DownloadQueueManager.getInstance().removeDownload(dbSession,lessonDbSession, rid);
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DbManager.getInstance().close();
                LessonDbHelper.getInstance().close();
            }
        });
    }

    /**
     * Lesson-level wait: status 4 and a lesson_download_wait broadcast with course and lesson
     * keys.
     */
    public static void markLessonWaiting(LessonDbSession lessonDbSession, int bookId, int mediaId) {
        DownloadDao.getInstance().updateLessonStatus(lessonDbSession, 4, bookId, mediaId);
        Intent intent = new Intent("lesson_download_wait");
        intent.putExtra("KEY_PARAM_COURSE_ID", bookId);
        intent.putExtra("KEY_PARAM_LESSON_NO", mediaId);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Item-level completion: status 3 and progress 100, then download_ok with progress 0 and code
     * 4.
     */
    public static void markDownloadOk(LessonDbSession lessonDbSession, int itemId, int pos) {
        DownloadDao.getInstance().updateStatus(lessonDbSession, itemId, pos, 3);
        DownloadDao.getInstance().updateProgress(lessonDbSession, itemId, pos, 100);
        broadcastDownloadEvent("download_ok", itemId, 0);
        EventBus.getDefault().post(new DownloadProgressEvent(4, itemId, 0));
    }

    /**
     * The database is checked first, so a finished item keeps status 3 and no stop notices are
     * sent. Otherwise status 2 is written and saveStoppedState is called, followed by a
     * download_stop broadcast and a code 2 event.
     */
    public static void stopDownloadTask(LessonDbSession lessonDbSession, int itemId, int pos) {
        boolean isFinishDownload = DownloadDao.getInstance().isDownloadFinished(lessonDbSession, itemId);
        if (!isFinishDownload) {
            DownloadDao.getInstance().updateStatus(lessonDbSession, itemId, pos, 2);
            DownloadDao.getInstance().saveStoppedState(lessonDbSession, itemId, pos);
            broadcastDownloadEvent("download_stop", itemId, 0);
            EventBus.getDefault().post(new DownloadProgressEvent(2, itemId, 0));
        }
    }

    /**
     * Deletes the lesson records through deleteLessonRecords, keyed by the book id alone.
     */
    public static void clearLessonRecord(LessonDbSession lessonDbSession, int bookId, int mediaId) {
        DownloadDao.getInstance().deleteLessonRecords(lessonDbSession, bookId);
    }
}
