-- Source of res/raw/uker_20131117, the school and subject database that MainActivity copies to
-- /data/data/<package>/databases/uker.db. Only the columns the code reads are defined.
-- Rebuild: sqlite3 src/main/res/raw/uker_20131117 < src/main/db/uker_20131117.sql
-- Ranks, hit counts and ratios are sample values; telephone and QQ numbers are fake.

DROP TABLE IF EXISTS cmsware_publish_3;
DROP TABLE IF EXISTS cmsware_publish_4;

-- 学校. Times_sort is the rank as text (the code casts it to a number as Times_sort2);
-- Times_Pm is the rank shown; 99999999 in either means 未计入排名. Times_Pm_YYYY: '' = no entry.
CREATE TABLE cmsware_publish_3 (
	IndexID INTEGER PRIMARY KEY,
	ContentID INTEGER NOT NULL UNIQUE,
	S_Name TEXT NOT NULL UNIQUE,
	E_Name TEXT NOT NULL,
	E_Name_s TEXT NOT NULL DEFAULT '',
	E_letter TEXT NOT NULL,
	Hits_Total INTEGER NOT NULL DEFAULT 0,
	Times_sort TEXT NOT NULL,
	Times_Pm TEXT NOT NULL,
	Times_Pm_2015 TEXT NOT NULL DEFAULT '',
	Times_Pm_2014 TEXT NOT NULL DEFAULT '',
	Times_Pm_2013 TEXT NOT NULL DEFAULT '',
	Times_Pm_2012 TEXT NOT NULL DEFAULT '',
	Times_Pm_2011 TEXT NOT NULL DEFAULT '',
	Times_Pm_2010 TEXT NOT NULL DEFAULT '',
	Times_Pm_2009 TEXT NOT NULL DEFAULT '',
	Times_Pm_2008 TEXT NOT NULL DEFAULT '',
	Times_Pm_2007 TEXT NOT NULL DEFAULT '',
	Times_Pm_2006 TEXT NOT NULL DEFAULT '',
	Times_Pm_2005 TEXT NOT NULL DEFAULT '',
	Times_Pm_2004 TEXT NOT NULL DEFAULT '',
	Times_Pm_2003 TEXT NOT NULL DEFAULT '',
	Times_Pm_2002 TEXT NOT NULL DEFAULT '',
	Times_Pm_2001 TEXT NOT NULL DEFAULT '',
	Times_Pm_2000 TEXT NOT NULL DEFAULT '',
	Area TEXT NOT NULL,
	City TEXT NOT NULL,
	Logo TEXT NOT NULL,
	Map TEXT NOT NULL DEFAULT '',
	URL TEXT NOT NULL DEFAULT '',
	QQgroup TEXT NOT NULL DEFAULT '',
	TSRate TEXT NOT NULL DEFAULT '',
	Jyl TEXT NOT NULL DEFAULT '',
	Hwxsbl TEXT NOT NULL DEFAULT '',
	Telephone TEXT NOT NULL DEFAULT '',
	Address TEXT NOT NULL DEFAULT '',
	Post TEXT NOT NULL DEFAULT '',
	CourseType TEXT NOT NULL DEFAULT '',
	Intro TEXT NOT NULL DEFAULT '',
	coord_longitude TEXT NOT NULL DEFAULT '',
	coord_latitude TEXT NOT NULL DEFAULT ''
);

-- 专业. SchoolID is the school's IndexID. DegreeType* and ProDire* values that are '' or 无 are
-- skipped by the code; ProDire* hold names from SchoolDetailSubjectActivity.PROJECT_DIRECTION.
CREATE TABLE cmsware_publish_4 (
	IndexID INTEGER PRIMARY KEY,
	ContentID INTEGER NOT NULL UNIQUE,
	SchoolID INTEGER NOT NULL,
	Z_Name TEXT NOT NULL,
	Z_E_Name TEXT NOT NULL,
	DegreeType TEXT NOT NULL DEFAULT '',
	DegreeType01 TEXT NOT NULL DEFAULT '',
	DegreeType02 TEXT NOT NULL DEFAULT '',
	DegreeType03 TEXT NOT NULL DEFAULT '',
	DegreeType04 TEXT NOT NULL DEFAULT '',
	DegreeType05 TEXT NOT NULL DEFAULT '',
	DegreeType06 TEXT NOT NULL DEFAULT '',
	ProDire TEXT NOT NULL DEFAULT '',
	ProDire01 TEXT NOT NULL DEFAULT '',
	ProDire02 TEXT NOT NULL DEFAULT '',
	ProDire03 TEXT NOT NULL DEFAULT '',
	ProDire04 TEXT NOT NULL DEFAULT '',
	ProDire05 TEXT NOT NULL DEFAULT '',
	ProDire06 TEXT NOT NULL DEFAULT '',
	URL TEXT NOT NULL DEFAULT ''
);

-- 学校: full profile
INSERT INTO cmsware_publish_3 (IndexID, ContentID, S_Name, E_Name, E_Name_s, E_letter, Hits_Total,
	Times_sort, Times_Pm, Times_Pm_2014, Times_Pm_2013, Times_Pm_2012, Times_Pm_2011, Times_Pm_2010,
	Area, City, Logo, Map, URL, QQgroup, TSRate, Jyl, Hwxsbl, Telephone, Address, Post, CourseType,
	Intro, coord_longitude, coord_latitude)
VALUES
	(101, 3101, '剑桥大学', 'University of Cambridge', 'Cambridge', 'C', 6400,
	'1', '1', '1', '1', '1', '1', '2',
	'英格兰', '剑桥', 'http://backend.example/cmstest/upload/logo/cambridge.png',
	'http://backend.example/cmstest/upload/map/cambridge.jpg', 'http://school.studyhub.example/school/101.html',
	'000000001', '1:11', '93%', '34%', '+44 (0)0000 000000', 'The Old Schools, Trinity Lane, Cambridge', 'CB2 1TN', '研究型',
	'<p>剑桥大学<b>(University of Cambridge)</b>成立于1209年，是英语世界中历史第二悠久的大学，位于英格兰东部的剑桥镇。</p><p>大学由31个自治学院组成，学生在所属学院生活和接受小组辅导，在院系听课和参加考试。</p><p>剑桥在自然科学、数学、医学、经济学和人文学科方面都享有很高声誉，每年吸引大量国际学生前来学习和研究。申请人通常需要提交成绩单、推荐信和个人陈述，部分专业还要求参加面试或笔试。</p>',
	'0.1170', '52.2053'),
	(103, 3103, '伦敦大学学院', 'University College London', 'UCL', 'U', 9800,
	'7', '7', '8', '7', '', '', '',
	'英格兰', '伦敦', 'http://backend.example/cmstest/upload/logo/ucl.png',
	'http://backend.example/cmstest/upload/map/ucl.jpg', 'http://school.studyhub.example/school/103.html',
	'000000003', '1:10', '91%', '41%', '+44 (0)0000 000000', 'Gower Street, London', 'WC1E 6BT', '研究型',
	'<p>伦敦大学学院成立于1826年，位于伦敦市中心的布卢姆斯伯里区。</p>',
	'-0.1340', '51.5246'),
	(104, 3104, '爱丁堡大学', 'The University of Edinburgh', 'Edinburgh', 'E', 7600,
	'20', '20', '20', '18', '21', '', '',
	'苏格兰', '爱丁堡', 'http://backend.example/cmstest/upload/logo/edinburgh.png',
	'http://backend.example/cmstest/upload/map/edinburgh.jpg', 'http://school.studyhub.example/school/104.html',
	'000000004', '1:13', '89%', '36%', '+44 (0)0000 000000', 'Old College, South Bridge, Edinburgh', 'EH8 9YL', '研究型',
	'<p>爱丁堡大学成立于1583年，是苏格兰首府爱丁堡的综合性大学。</p>',
	'-3.1872', '55.9474');

-- 学校: part of the profile
INSERT INTO cmsware_publish_3 (IndexID, ContentID, S_Name, E_Name, E_Name_s, E_letter, Hits_Total,
	Times_sort, Times_Pm, Times_Pm_2014, Times_Pm_2013,
	Area, City, Logo, URL, TSRate, Jyl, Address, Post, CourseType, Intro)
VALUES
	(102, 3102, '帝国理工学院', 'Imperial College London', 'Imperial', 'I', 5100,
	'4', '4', '4', '5',
	'英格兰', '伦敦', 'http://backend.example/cmstest/upload/logo/imperial.png', 'http://school.studyhub.example/school/102.html',
	'1:12', '94%', 'South Kensington Campus, London', 'SW7 2AZ', '研究型',
	'<p>帝国理工学院成立于1907年，以理、工、医和商科见长。</p>'),
	(105, 3105, '圣安德鲁斯大学', 'University of St Andrews', 'St Andrews', 'S', 2300,
	'5', '5', '6', '',
	'苏格兰', '圣安德鲁斯', 'http://backend.example/cmstest/upload/logo/standrews.png', 'http://school.studyhub.example/school/105.html',
	'', '', 'College Gate, North Street, St Andrews', 'KY16 9AJ', '',
	'<p>圣安德鲁斯大学成立于1413年，是苏格兰历史最悠久的大学。</p>'),
	(106, 3106, '贝尔法斯特女王大学', 'Queen''s University Belfast', 'Queen''s', 'Q', 1800,
	'38', '38', '', '35',
	'北爱尔兰', '贝尔法斯特', 'http://backend.example/cmstest/upload/logo/qub.png', 'http://school.studyhub.example/school/106.html',
	'1:15', '', 'University Road, Belfast', 'BT7 1NN', '研究型',
	'<p>贝尔法斯特女王大学成立于1845年，位于北爱尔兰首府贝尔法斯特。</p>');

-- 学校: no profile
INSERT INTO cmsware_publish_3 (IndexID, ContentID, S_Name, E_Name, E_letter, Hits_Total,
	Times_sort, Times_Pm, Times_Pm_2013, Area, City, Logo, URL)
VALUES
	(107, 3107, '阿伯里斯特威斯大学', 'Aberystwyth University', 'A', 620,
	'67', '67', '', '威尔士', '阿伯里斯特威斯', 'http://backend.example/cmstest/upload/logo/aberystwyth.png', 'http://school.studyhub.example/school/107.html'),
	(108, 3108, '伍尔弗汉普顿大学', 'University of Wolverhampton', 'W', 950,
	'119', '119', '118', '英格兰', '伍尔弗汉普顿', 'http://backend.example/cmstest/upload/logo/wolverhampton.png', 'http://school.studyhub.example/school/108.html'),
	(109, 3109, '白金汉大学', 'University of Buckingham', 'B', 310,
	'99999999', '99999999', '99999999', '英格兰', '白金汉', 'http://backend.example/cmstest/upload/logo/buckingham.png', '');

-- 专业
INSERT INTO cmsware_publish_4 (IndexID, ContentID, SchoolID, Z_Name, Z_E_Name,
	DegreeType, DegreeType01, ProDire, ProDire01, ProDire02, URL)
VALUES
	(1001, 5001, 101, '计算机科学', 'Computer Science', 'MPhil', 'PhD', '工科', '自然科学', '', 'http://major.xuehai.example/major/1001.html'),
	(1002, 5002, 101, '医学', 'Medicine', 'MPhil', 'PhD', '医药学', '', '', 'http://major.xuehai.example/major/1002.html'),
	(1003, 5003, 101, '经济学', 'Economics', 'MPhil', '', '经济金融', '社会科学', '', 'http://major.xuehai.example/major/1003.html'),
	(1004, 5004, 101, '数学', 'Mathematics', 'MASt', '', '自然科学', '', '', 'http://major.xuehai.example/major/1004.html'),
	(1005, 5005, 102, '机械工程', 'Mechanical Engineering', 'MSc', 'PhD', '工科', '', '', 'http://major.xuehai.example/major/1005.html'),
	(1006, 5006, 102, '金融学', 'Finance', 'MSc', '', '经济金融', '商科', '', 'http://major.xuehai.example/major/1006.html'),
	(1007, 5007, 102, '公共卫生', 'Public Health', 'MPH', '', '医药学', '', '', 'http://major.xuehai.example/major/1007.html'),
	(1008, 5008, 102, '计算', 'Computing', 'MSc', '', '工科', '无', '工科', 'http://major.xuehai.example/major/1008.html'),
	(1009, 5009, 103, '建筑学', 'Architecture', 'MArch', '', '艺术', '工科', '', 'http://major.xuehai.example/major/1009.html'),
	(1010, 5010, 103, '教育学', 'Education', 'MA', '', '社会科学', '', '', 'http://major.xuehai.example/major/1010.html'),
	(1011, 5011, 103, '药学', 'Pharmacy', 'MPharm', '', '医药学', '', '', 'http://major.xuehai.example/major/1011.html'),
	(1012, 5012, 103, '计算机科学', 'Computer Science', 'MSc', '', '工科', '', '', 'http://major.xuehai.example/major/1012.html'),
	(1013, 5013, 104, '人工智能', 'Artificial Intelligence', 'MSc', 'PhD', '工科', '自然科学', '', 'http://major.xuehai.example/major/1013.html'),
	(1014, 5014, 104, '艺术史', 'History of Art', 'MSc', '', '艺术', '', '', 'http://major.xuehai.example/major/1014.html'),
	(1015, 5015, 104, '会计与金融', 'Accounting and Finance', 'MSc', '', '经济金融', '商科', '', 'http://major.xuehai.example/major/1015.html'),
	(1016, 5016, 105, '国际关系', 'International Relations', 'MLitt', '', '社会科学', '', '', 'http://major.xuehai.example/major/1016.html'),
	(1017, 5017, 105, '管理学', 'Management', 'MLitt', 'MSc', '商科', '', '', 'http://major.xuehai.example/major/1017.html'),
	(1018, 5018, 105, '物理学', 'Physics', 'MSc', '', '自然科学', '', '', 'http://major.xuehai.example/major/1018.html'),
	(1019, 5019, 105, '英国文学', 'English', 'MLitt', '', '无', '', '', 'http://major.xuehai.example/major/1019.html'),
	(1020, 5020, 106, '法学', 'Law', 'LLM', '', '社会科学', '', '', 'http://major.xuehai.example/major/1020.html'),
	(1021, 5021, 106, '土木工程', 'Civil Engineering', 'MSc', '', '工科', '', '', 'http://major.xuehai.example/major/1021.html'),
	(1022, 5022, 106, '护理学', 'Nursing', 'MSc', '', '医药学', '', '', 'http://major.xuehai.example/major/1022.html'),
	(1023, 5023, 107, '信息管理', 'Information Management', 'MSc', '', '商科', '', '', 'http://major.xuehai.example/major/1023.html'),
	(1024, 5024, 107, '美术', 'Fine Art', 'MA', '', '艺术', '', '', 'http://major.xuehai.example/major/1024.html'),
	(1025, 5025, 107, '国际政治', 'International Politics', 'MA', 'MSc', '社会科学', '', '', 'http://major.xuehai.example/major/1025.html'),
	(1026, 5026, 108, '商务管理', 'Business Management', 'MBA', '', '商科', '', '', 'http://major.xuehai.example/major/1026.html'),
	(1027, 5027, 108, '计算机游戏设计', 'Computer Games Design', 'BSc', '', '艺术', '工科', '', 'http://major.xuehai.example/major/1027.html'),
	(1028, 5028, 108, '生物医学', 'Biomedical Science', 'MSc', '', '医药学', '自然科学', '', 'http://major.xuehai.example/major/1028.html'),
	(1029, 5029, 109, '法学', 'Law', '无', 'LLM', '社会科学', '', '', 'http://major.xuehai.example/major/1029.html'),
	(1030, 5030, 109, '经济学', 'Economics', '', '', '经济金融', '', '', ''),
	(1031, 5031, 109, '医学', 'Medicine', 'MB ChB', '', '医药学', '', '', 'http://major.xuehai.example/major/1031.html');

-- 专业 using the last DegreeType and ProDire columns
INSERT INTO cmsware_publish_4 (IndexID, ContentID, SchoolID, Z_Name, Z_E_Name,
	DegreeType, DegreeType06, ProDire, ProDire06, URL)
VALUES
	(1032, 5032, 104, '数据科学', 'Data Science', 'MSc', 'PhD', '无', '自然科学', 'http://major.xuehai.example/major/1032.html');
