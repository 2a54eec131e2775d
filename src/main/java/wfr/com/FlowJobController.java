/*
 * Polls the database once a minute for scheduled jobs that match the current time, and starts each
 * one as a FlowJob unless a job with the same id is already running. run opens its own connection
 * from the system, builds one query once, then loops until the system reports closed. Each pass
 * binds the system code, today's date twice, and a precision name with its calendar value for
 * minute, hour, day, month and weekday, then turns each row into a Job. jobsMap is the shared
 * record of started jobs: run adds to it, canExecute checks it, removeJob clears an entry, and
 * killAll interrupts the job thread group and closes the connection.
 */
package wfr.com;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

public class FlowJobController extends Thread {

	private static final Logger logger = Logger.getLogger(FlowJobController.class);

	private DBConnection db;
	/**
	 * Synchronized wrapper so the polling thread and callers of removeJob can share it; an id
	 * stays here from start until removeJob, which is what stops the same job from being started
	 * twice.
	 */
	private final Map<Long, FlowJob> jobsMap = Collections.synchronizedMap(new HashMap<Long, FlowJob>());
	private ThreadGroup jobs;
	private WFRSystem system;

	public ThreadGroup getJobs() {
		return jobs;
	}

	public Map<Long, FlowJob> getJobsMap() {
		return jobsMap;
	}

	@Override
	public void run() {
		// Without a connection the thread logs the error and ends, so no job is ever polled.
		try {
			db = system.db.getNewDBConnection();
		}
		catch (Exception ex) {
			logger.error("", system.getCode(), ex);
			return;
		}
		StringBuilder sql = new StringBuilder();
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		while (!system.isClosed()) {
			// Placeholders are bound strictly in sequence from 1, so the order of the set calls
			// below must match the order of the query's placeholders.
			int idx = 1;
			ResultSet rs = null;
			try {
				Calendar cal = Calendar.getInstance();
				Date currentDate = new Date(cal.getTimeInMillis());
				PreparedStatement s = db.getPreparedStatement(sql.toString());
				s.setString(idx++, "");
				s.setString(idx++, system.getRealCode());
				s.setDate(idx++, currentDate);
				s.setDate(idx++, currentDate);
				s.setString(idx++, FlowJobPrecision.MINUTE.name());
				s.setInt(idx++, cal.get(Calendar.MINUTE));
				s.setString(idx++, FlowJobPrecision.HOUR.name());
				s.setInt(idx++, cal.get(Calendar.HOUR_OF_DAY));
				s.setString(idx++, FlowJobPrecision.DAY.name());
				s.setInt(idx++, cal.get(Calendar.DAY_OF_MONTH));
				s.setString(idx++, FlowJobPrecision.MONTH.name());
				// Calendar.MONTH is zero-based, so March comes back as 2 and is bound as 3.
				s.setInt(idx++, cal.get(Calendar.MONTH) + 1);
				s.setString(idx++, FlowJobPrecision.WEEKDAY.name());
				// Monday = 1 ... Sunday = 7
				int weekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
				// Calendar.DAY_OF_WEEK runs Sunday 1 to Saturday 7; subtracting 1 gives Monday 1
				// and Sunday 0, which is then moved to 7.
				if (weekday == 0) {
					weekday = 7;
				}
				s.setInt(idx++, weekday);
				rs = s.executeQuery();
				while (rs.next()) {
					long id = rs.getLong(a.a(""));
					Job job = new Job();
					job.setId(id);
					String ruleName = rs.getString(a.a(""));
					job.setRuleName(ruleName);
					String paramList = rs.getString(a.a(""));
					// The parameter column holds one parameter per line, split on newline
					// characters.
					List<String> params = Functions.stringToList(paramList, "\n");
					job.setParameters(params);
					// A job still in jobsMap from an earlier minute is skipped, even if its
					// schedule matches again.
					if (canExecute(id)) {
						FlowJob task = new FlowJob(this, job);
						// The entry is added before start so it already exists when the task
						// begins to run.
						jobsMap.put(id, task);
						logger.info("", system.getCode(), a.a("") + ruleName + a.a(""));
						task.start();
					}
				}
			}
			catch (Exception ex) {
				logger.error("", system.getCode(), ex);
			}
			finally {
				DBConnection.close(rs);
				try {
					// Sleeping in finally makes a failed pass also wait a minute before retrying;
					// an interrupt is only logged and the loop goes on.
					Thread.sleep(60 * 1000);
				}
				catch (InterruptedException ex) {
					logger.error("", system.getCode(), ex);
				}
			}
		}
	}

	private boolean canExecute(long id) {
		return !jobsMap.containsKey(id);
	}

	public WFRSystem getSystem() {
		return system;
	}

	/**
	 * The thread group that killAll interrupts is named after the system code.
	 */
	public FlowJobController(WFRSystem system) {
		super(a.a(""));
		this.system = system;
		jobs = new ThreadGroup(a.a("") + system.getCode());
	}

	/**
	 * Interrupts every thread in the group and closes the connection opened by run; errors while
	 * closing are ignored.
	 */
	public void killAll() {
		jobs.interrupt();
		try {
			if (db != null) {
				db.closeConnection();
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Once removed, the same id can be started again on a later polling pass.
	 */
	public void removeJob(long id) {
		jobsMap.remove(id);
	}
}
