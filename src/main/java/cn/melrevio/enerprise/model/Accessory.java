package cn.melrevio.enerprise.model;

/**
 * 新建任务时添加的附件或说明
 */
public class Accessory {

	// 1:文件, 其它:文字说明
	public int Type;
	public String fileName;
	public String filePath;
	public String Body;
}
