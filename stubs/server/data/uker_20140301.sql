-- What changed in uker.db version 20140301 (the newer database the server offers at getDBVersion):
-- 伦敦大学学院 moves from rank 7 to rank 3.
-- Rebuild (from the project's root):
--   rm -f stubs/server/data/uker_20140301.db
--   sqlite3 stubs/server/data/uker_20140301.db < src/main/db/uker_20131117.sql
--   sqlite3 stubs/server/data/uker_20140301.db < stubs/server/data/uker_20140301.sql
UPDATE cmsware_publish_3 SET Times_sort = '3', Times_Pm = '3' WHERE IndexID = 103;
