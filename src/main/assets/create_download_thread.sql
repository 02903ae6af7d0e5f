create table if not exists download_thread (id integer primary key autoincrement, download_thread_id integer, download_course_lesson_id integer, start integer, end integer, finished integer)
