/*
 * Holds parallel language and description lists. There are no setters, and the getters return the
 * stored lists themselves.
 */
package com.talletia.updateofapp.been;

import java.util.List;

/**
 * 升级说明：Lang 为语言列表，Desc 为对应语言的说明（";" 分隔各条）。
 */
public class UpdateInfoBeen {
	private List<String> Lang;
	private List<String> Desc;

	public List<String> getLang() {
		return Lang;
	}

	public List<String> getDesc() {
		return Desc;
	}

	@Override
	public String toString() {
		return "UpdateInfoBeen [Lang=" + Lang + ", Desc=" + Desc + "]";
	}
}
