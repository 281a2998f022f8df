/*
 * Maps a task to the ORMLite table "Tasks", keyed by TaskId, with creator, executor, schedule,
 * reminder, location and status columns. AdditionCount, OtherMemberIds and the Actors, SubTasks
 * and Attachments lists carry no @DatabaseField. They travel with the object but are not stored in
 * this table. getStatus turns a numeric status code into its display label.
 */
package cn.melrevio.enerprise.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@DatabaseTable(tableName = "Tasks")
public class Task {

	/**
	 * Status codes held in StatusCode; each fits a signed byte, whose maximum is 127.
	 */
	public static final byte TASK_INITIAL = 0;
	public static final byte TASK_JUJUE = 5;
	public static final byte TASK_PROCESSING = 10;
	public static final byte TASK_SHENGHE = 90;
	public static final byte TASK_ABANDON = 91;
	public static final byte TASK_COMPLETE = 100;
	public static final byte TASK_OBSOLEING = 101;

	@DatabaseField
	public Integer ActorsNumber; // 参与者人数
	@DatabaseField
	public String Body; // 描述详情
	@DatabaseField
	public String CreatorName; // 创建者名称
	@DatabaseField
	public Integer CreatorId; // 创建者Id
	@DatabaseField
	public Date EndTime; // 结束时间
	@DatabaseField
	public String ExecutorName;
	@DatabaseField
	public Integer ExecutorId; // 执行者Id
	@DatabaseField
	public Date RemindTime;
	@DatabaseField
	public String RemindRule;
	@DatabaseField
	public Byte RemindMode;
	@DatabaseField
	public Integer AttachmentNumber;
	@DatabaseField
	public String LocationAddress;
	@DatabaseField
	public Double LocationLng;
	@DatabaseField
	public Double LocationLat;
	@DatabaseField
	public Double Priority;
	@DatabaseField
	public Integer ParentId;
	@DatabaseField(id = true)
	public Integer TaskId;
	@DatabaseField
	public Date RowVersion; // 更新时间
	@DatabaseField
	public String Summary;
	@DatabaseField
	public Date CreateTime;
	@DatabaseField
	public Date StartTime;
	@DatabaseField
	public Date StatusTime;
	@DatabaseField
	public byte StatusCode; // 任务状态
	@DatabaseField
	public String ExecutorAvatar; // 执行者头像

	@DatabaseField
	public String EnterpriseName; // 企业名称
	@DatabaseField
	public Integer EnterpriseId; // 企业Id

	public Integer AdditionCount;
	public List<Integer> OtherMemberIds;
	/**
	 * Declared non-null, so a RowId must be set before the task is inserted.
	 */
	@DatabaseField(canBeNull = false)
	public UUID RowId; // 唯一标示
	public List<Actor> Actors; // 参与者附加数据
	public List<Task> SubTasks; // 子任务列表
	public List<Attachment> Attachments;

	/**
	 * Tests the codes one by one from the lowest up; for example, getStatus(10) returns "进行中".
	 * Codes with no branch, including TASK_ABANDON (91) and any unknown value, return an empty
	 * string.
	 */
	public static String getStatus(int status) {
		return status == TASK_INITIAL ? "待接收" : status == TASK_JUJUE
				? "已拒绝"
				: status == TASK_PROCESSING
						? "进行中"
						: status == TASK_SHENGHE
								? "待审核"
								: status == TASK_COMPLETE
										? "已完成"
										: status == TASK_OBSOLEING
												? "已撤销"
												: "";
	}
}
