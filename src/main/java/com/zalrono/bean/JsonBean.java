/*
 * Holds the question, my-answer and right-answer sections of a note exchange, each a Content that
 * lists changes as update, insert and delete entries.
 */
package com.zalrono.bean;

/**
 * 用于序列化和反序列化客户端和服务器端数据传输的JSON
 * 
 */
public class JsonBean {

	public Content question;
	public Content myAnswer;
	public Content rightAnswer;

	public Content getQuestion() {
		return question;
	}

	public void setQuestion(Content question) {
		this.question = question;
	}

	public Content getMyAnswer() {
		return myAnswer;
	}

	public void setMyAnswer(Content myAnswer) {
		this.myAnswer = myAnswer;
	}

	public Content getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(Content rightAnswer) {
		this.rightAnswer = rightAnswer;
	}



	public static class Content {
		
		public String[][] update0000;
		public UpdateJson update;
		public String[] insert;
		public int[] delete;
	}

	/**
	 * Pairs an order number with a path, both set only through the constructor.
	 */
	public static class Update {
		// 顺序
		public int order;
		// 路径
		public String path;

		public Update(int order, String path) {
			this.order = order;
			this.path = path;
		}

	}

}
