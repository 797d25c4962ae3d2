-- Test rows, loaded after schema.sql and stubs/users.sql (site 1 Lab, user 1 alice); ids follow the insert order.
insert into USE_Division(name) values ('Annex');
insert into USE_User(screenname,name) values ('bob','Bob'),('carol','Carol');
insert into USE_UserCategoryDivision(user_id,division_id) values (2,1),(1,2),(3,2);
insert into USE_Action(actiondate,user_id) values ('2026-12-01 10:00',1),('2026-12-02 10:00',2),('2026-12-03 10:00',1);
-- 1 batch type, 2 sample group, 3-6 samples S1-S4 at Lab, 7 sample S5 at Annex, 8 freezer, 9 plate, 10 vial
insert into USE_Structure(division_id,parent_id,name,action_id,row,col) values (1,null,'Master',1,null,null),
 (1,null,'Samples',1,null,null),(1,2,'S1',1,null,null),(1,2,'S2',1,null,null),(1,2,'S3',2,null,null),(1,2,'S4',2,null,null),
 (2,2,'S5',3,null,null),(1,null,'Freezer',1,null,null),(1,8,'Plate',1,null,null),(1,9,'vial',1,1,2);
insert into USE_StructureGroup values (2,12);
insert into USE_ColumnValue(columnstyle_id,value) values (1,'Master'),(32,'Vero');
insert into FWA_Batch(division_id,batch,cellline,catalognumber,parent_id,qcrequired,action_id) values
 (1,'B1','HeLa','C-1',null,true,1),(1,'B2','HeLa','C-2',1,false,2),(1,'B3','CHO','C-3',null,false,3);
insert into FWA_Reason(division_id,type_id,name,description,state_id,sendmail,action_id) values
 (1,1,'Broken','dropped',0,false,1),(1,2,'Courier','sent',1,true,1),(1,2,'Sold','gone',0,false,1);
-- shipping 1: S2 by courier, still in transit; 2: S3 removed in house, closed
insert into FWA_Shipping(division_id,reason_id,description,cdate,removal,action_id,action_off_id) values
 (1,2,'to Annex','2026-12-02','',2,null),(1,1,'thawed','2026-12-03','2026-12-03',3,3);
insert into USE_ActionLog(parent_id,structure_id,actiontype_id,active,action_id) values
 (1,1,2,true,1),(1,1,26,true,1),(2,1,26,true,1),(3,1,26,true,1),
 (1,3,21,true,1),(1,4,21,true,1),(2,5,21,true,2),
 (null,3,9,true,1),(null,6,9,true,2),(null,7,9,true,3),
 (1,4,22,true,2),(10,4,31,true,2),(2,5,22,true,3),
 (6,2,32,true,2),(1,null,29,true,1),(1,null,33,true,2);
